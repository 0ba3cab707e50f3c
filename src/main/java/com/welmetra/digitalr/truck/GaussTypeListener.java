/*
 * Reacts to the Gaussian type radio group and redraws on every change.
 */
package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

class GaussTypeListener implements android.widget.RadioGroup.OnCheckedChangeListener {
    final SignalStudioFragment settings;
    private final View rootView;

    GaussTypeListener(SignalStudioFragment settings, View rootView) {
        this.settings = settings;
        this.rootView = rootView;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(this.settings.layoutId == R.layout.signal_gauss) {
            LinearLayout gaussExtra = (LinearLayout)this.rootView.findViewById(R.id.gaussExtra);
            // Applies only in the signal_gauss layout. The extra options become visible (0) for
            // the double choice, and invisible (4) for any other choice, where they still keep
            // their space.
            gaussExtra.setVisibility(checkedId == R.id.radioSigDouble?0:4);
        }

        this.settings.redraw();
    }
}
