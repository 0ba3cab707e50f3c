package com.welmetra.digitalr.truck.a;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * PairViewHolder
 *
 * Structure de référence pour l'adaptateur de paires
 */
class PairViewHolder
{
    /**
     * Views are looked up once at inflation and reused on every bind.
     */
    CheckBox checkBox;
    TextView distance;
    TextView magnitude;
    TextView dispersion;
}
