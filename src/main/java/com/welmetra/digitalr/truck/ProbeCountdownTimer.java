/*
 * Counts down while the session's progress dialog is on screen, showing the seconds left. When the
 * count ends, it closes the dialog and the campaign.
 */
package com.welmetra.digitalr.truck;

import android.os.CountDownTimer;

class ProbeCountdownTimer extends CountDownTimer
{
	final CampaignPermanent campaign;
	
	ProbeCountdownTimer(CampaignPermanent campaign, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.campaign = campaign;
	}
	
	@Override
	public void onFinish()
	{
		campaign.session.progressDialog.dismiss();
		campaign.finish();
	}
	
	@Override
	public void onTick(long millisUntilFinished)
	{
		// Integer division drops the fraction: 4999 ms left shows "4".
		campaign.session.progressDialog.setMessage(campaign.getString(R.string.bt_TimeToDeath)
				+ String.valueOf(millisUntilFinished / 1000) + "...");
	}
}
