/*
 * Builds the cable being logged each time the type swipe view changes page. The page at
 * cableTypeIndex reloads the cable passed in as the existingCable extra. Pages 0 to 5 each create
 * a new cable of one model type. The logger then refreshes its fields from whichever cable is now
 * set.
 */
package com.welmetra.digitalr.truck;

import com.welmetra.digitalr.truck.modelisation.CableCoaxial;
import com.welmetra.digitalr.truck.modelisation.CableCommon;
import com.welmetra.digitalr.truck.modelisation.CableCustom;
import com.welmetra.digitalr.truck.modelisation.CableLossLess;
import com.welmetra.digitalr.truck.modelisation.CableParallelPair;
import com.welmetra.digitalr.truck.modelisation.CableRLCG;
import com.welmetra.digitalr.truck.modelisation.CableTwistedPair;

import uk.co.jasonfry.android.tools.ui.SwipeView;

class CableTypePickListener implements SwipeView.OnPageChangedListener {
    final CableLogger logger;

    CableTypePickListener(CableLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onPageChanged(int oldPage, int newPage) {
        // Choosing the index held in cableTypeIndex restores the cable passed in the intent
        // instead of building a new one.
        if(newPage == this.logger.cableTypeIndex) {
            // Swiping away and back to a new-type page creates a fresh cable, so values set there
            // before are not kept.
            this.logger.cable = (CableCommon)this.logger.getIntent().getSerializableExtra("existingCable");
        } else {
            // Pages map in order to custom, lossless, twisted pair, coaxial, parallel pair and
            // RLCG. A page outside 0 to 5 keeps the previous cable.
            switch(newPage) {
                case 0:
                    this.logger.cable = new CableCustom();
                    break;
                case 1:
                    this.logger.cable = new CableLossLess();
                    break;
                case 2:
                    this.logger.cable = new CableTwistedPair();
                    break;
                case 3:
                    this.logger.cable = new CableCoaxial();
                    break;
                case 4:
                    this.logger.cable = new CableParallelPair();
                    break;
                case 5:
                    this.logger.cable = new CableRLCG();
            }
        }

        // Refreshes the fields for every choice, including the restored cable.
        this.logger.refreshFields();
    }
}
