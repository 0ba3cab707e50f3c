package com.welmetra.digitalr.truck.a;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * SignalViewHolder
 *
 * Structure de référence pour l'adaptateur de signal
 */
class SignalViewHolder
{
    /**
     * Views are looked up once at inflation and reused on every bind.
     */
    ImageView icon;
    TextView title;
    TextView description;
    ImageView arrow;
}
