/*
 * Streams a firmware image to the device through the updater's cable service in 1024-byte blocks
 * on a background thread, using the shared updater.state field as a handshake. For each block it
 * sets the state to CONFIRM, sends the block and waits for the state to change. It then sends the
 * block's start and end addresses and a write command, and waits again. onPreExecute must run
 * first because it caches the views and start time that onProgressUpdate reads. onPostExecute then
 * reconnects USB on RESTART, or reports the result and closes the updater.
 */
package com.welmetra.digitalr.truck;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.FirmwareUpdater.StateMachine;
import com.welmetra.digitalr.truck.FirmwareUpdater.TimeOutException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class FirmwareFlashTask extends AsyncTask<Void, Integer, Void>
{
	final FirmwareUpdater updater;

	private TextView elapsedView;
	
	private TextView remainingView;
	
	private Date startTime;
	
	private TextView rateView;

	private ProgressBar progressBar;

	FirmwareFlashTask(FirmwareUpdater activity)
	{
		this.updater = activity;
	}

	/**
	 * Waits while the device has not confirmed; times out after one second
	 * without confirmation unless the transfer is paused.
	 * 
	 * @throws TimeOutException
	 */
	private void waitForConfirm() throws TimeOutException
	{
		// While paused, the timer restarts on every poll, so resuming after a long pause still
		// allows a full second for the confirmation.
		long lastConfirm = System.currentTimeMillis();
		while (updater.state == StateMachine.CONFIRM)
		{
			SystemClock.sleep(1);

			if (updater.paused)
				lastConfirm = System.currentTimeMillis();
			else if (System.currentTimeMillis() - lastConfirm >= 1000L)
				throw updater.new TimeOutException();
		}
	}

	private int[] splitAddress(int address)
	{
		int[] bytes = new int[3];
		// Splits an address into low, middle and high bytes (indexes 0 to 2) by dividing by 65536
		// and then 256. For 509952, the start of the last block: 7 remainder 51200, then 200
		// remainder 0, giving [0, 200, 7].
		bytes[2] = (int) Math.floor(address / (16 * 4096));
		address -= bytes[2] * (16 * 4096);
		bytes[1] = (int) Math.floor(address / (256));
		address -= bytes[1] * (256);
		bytes[0] = address;

		return bytes;
	}

	/**
	 * Equals 498 and is the divisor for the progress percentage. The upload loop runs 499 blocks
	 * with indexes 0 to 498, so the last block shows 100.
	 */
	private int blockCount = (int) Math.ceil(498);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... arg0)
	{
		try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(updater.firmwareFile)))
		{
			byte[] arr = new byte[1024];
			byte[] orders = new byte[18];

			for (int i = 0; i < Math.ceil((510854D / 1024)); i++)
			{
				publishProgress(i);

				if ((i + 1) * 1024 <= 510854)
					buf.read(arr, 0, arr.length);
				else
				{
					// The last block holds 510854 - 498 * 1024 = 902 bytes. The remaining 122 of
					// the 1024 are filled with 0xFF, so every block sent is full length.
					byte[] lastBlock = new byte[510854 - (i * 1024)];
					buf.read(lastBlock, 0, lastBlock.length);

					for (int j = 0; j < 1024; j++)
						if (j < lastBlock.length)
							arr[j] = lastBlock[j];
						else
							arr[j] = (byte) 0xFF;
				}

				// Initiate transfer
				updater.state = StateMachine.CONFIRM;
				FirmwareUpdater.service.writeByte(0xEB);
				FirmwareUpdater.service.writeBytes(arr, false);

				// Blocks until the state leaves CONFIRM. Setting the state before the writes means
				// a reply that arrives during sending is not lost.
				waitForConfirm();

				int[] beginAdd = splitAddress(i * 1024);
				int[] endAdd = splitAddress(((i + 1) * 1024) - 1);

				// Six three-byte groups, each a distinct lead byte, one address byte and 0xE9:
				// begin address low, middle and high, then end address low, middle and high.
				orders[0] = (byte) 0xE2;
				orders[1] = (byte) beginAdd[0];
				orders[2] = (byte) 0xE9;
				orders[3] = (byte) 0xE3;
				orders[4] = (byte) beginAdd[1];
				orders[5] = (byte) 0xE9;
				orders[6] = (byte) 0xE4;
				orders[7] = (byte) beginAdd[2];
				orders[8] = (byte) 0xE9;

				orders[9] = (byte) 0xE5;
				orders[10] = (byte) endAdd[0];
				orders[11] = (byte) 0xE9;
				orders[12] = (byte) 0xE6;
				orders[13] = (byte) endAdd[1];
				orders[14] = (byte) 0xE9;
				orders[15] = (byte) 0xE7;
				orders[16] = (byte) endAdd[2];
				orders[17] = (byte) 0xE9;

				FirmwareUpdater.service.writeBytes(orders, true);
				// Set back to CONFIRM before the write command so that the next wait does not
				// return at once on the earlier reply.
				updater.state = StateMachine.CONFIRM;

				// Initiate write
				FirmwareUpdater.service.writeByte(0xE8);

				waitForConfirm();
			}

			updater.state = StateMachine.DONE;
		}
		catch (TimeOutException e)
		{
			// A timeout restarts the whole process: onPostExecute reconnects USB instead of
			// finishing.
			updater.state = StateMachine.RESTART;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			updater.state = StateMachine.FAILURE;
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		FirmwareUpdater.service.setFlushing(false);
		progressBar.setProgress(0);

		if (updater.state == StateMachine.RESTART)
		{
			updater.state = StateMachine.CHECKFILE;
			updater.connectUsb();
		}
		else
		{
			Toast.makeText(updater,
					updater.getString((updater.state == StateMachine.FAILURE ? R.string.fwupdate_NoFlash : R.string.fwupdate_Complete)),
					Toast.LENGTH_SHORT).show();
			updater.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		int prog = values[0];
		super.onProgressUpdate(prog);
		// Multiplying by 100f first keeps the fraction: block 249 gives 100 * 249 / 498 = 50
		// percent instead of 0 from integer division.
		int progI = (int) (100f * prog / blockCount); // Prevent truncation
		progressBar.setProgress(Math.min(progI, 100));

		@SuppressWarnings("deprecation")
		RemoteViews rv = updater.notification.contentView;
		rv.setProgressBar(R.id.notifyProgress, 100, Math.min(progI, 100), false);
		updater.notificationManager.notify(0, updater.notification);

		// Timer
		Calendar nunc = Calendar.getInstance();
		long seconds = (nunc.getTime().getTime() - startTime.getTime()) / 1000;

		elapsedView.setText(updater.getString(R.string.fwupdate_TimeElapsed) + DateUtils.formatElapsedTime(seconds));
		remainingView.setText(updater.getString(R.string.fwupdate_TimeRemaining)
				+ DateUtils.formatElapsedTime((long) (seconds * ((float) blockCount / prog - 1))));
		// The rate is prog * 1024 bytes over seconds * 128, which is kilobits per second in
		// 1024-bit units. For example, 100 blocks in 50 s gives 102400 / 6400 = 16.00. It shows
		// N/A until more than one second has passed.
		rateView.setText(updater.getString(R.string.fwupdate_Rate)
				+ (seconds > 1 ? String.format(Locale.getDefault(), "%1.2f", (float) (prog * 1024) / ((seconds * 128))) + "kbps" : "N/A"));
	}

	@Override
	protected void onPreExecute()
	{
		elapsedView = (TextView) updater.findViewById(R.id.txtTimeElapsed);
		remainingView = (TextView) updater.findViewById(R.id.txtTimeRemaining);
		rateView = (TextView) updater.findViewById(R.id.txtRate);
		progressBar = (ProgressBar) updater.findViewById(R.id.prgRemoteDl);
		startTime = Calendar.getInstance().getTime();
		progressBar.setIndeterminate(false);
	}
}
