package com.welmetra.digitalr.truck.a;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * CableViewHolder
 *
 * Structure de référence pour l'adaptateur de câbles
 */
class CableViewHolder
{
    /**
     * Views are found once per inflated row, and the radio's tag points to title.
     */
    LinearLayout layout;
    RadioButton radio;
    ImageView preview;
    TextView title;
    TextView type;
    TextView impedance;
    TextView velocity;
}
