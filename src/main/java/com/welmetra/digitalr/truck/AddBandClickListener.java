/*
 * Starts a new cancel band. A click appends a fresh Band to the fragment's cancelBands list,
 * clears the Fmin and Fmax labels, resets the range and magnitude sliders to zero, and shows a
 * saved toast. The other band listeners edit the last band in that list, so this new band becomes
 * their target.
 */
package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.customviews.RangeSeekBar;
import com.welmetra.digitalr.truck.utils.Band;

class AddBandClickListener implements View.OnClickListener {
    final SignalStudioFragment settings;
    private final View rootView;

    AddBandClickListener(SignalStudioFragment settings, View rootView) {
        this.settings = settings;
        this.rootView = rootView;
    }

    public void onClick(View view) {
        // The list grows by one on every click, and nothing here removes bands.
        this.settings.cancelBands.add(new Band());
        ((TextView)this.rootView.findViewById(R.id.txtFmin)).setText("Fmin");
        ((TextView)this.rootView.findViewById(R.id.txtFmax)).setText("Fmax");
        ((RangeSeekBar)this.rootView.findViewById(R.id.sldCancel)).setSelectedMinValue(0);
        ((RangeSeekBar)this.rootView.findViewById(R.id.sldCancel)).setSelectedMaxValue(0);
        ((SeekBar)this.rootView.findViewById(R.id.sldMagnitude)).setProgress(0);
        Toast.makeText(this.settings.getActivity(), this.settings.getString(R.string.sigstudio_SigBandSaved), Toast.LENGTH_SHORT).show();
    }
}
