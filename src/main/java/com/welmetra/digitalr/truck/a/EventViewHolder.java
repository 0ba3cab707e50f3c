package com.welmetra.digitalr.truck.a;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * EventViewHolder
 *
 * Structure de référence pour l'adaptateur d'évènements.
 */
class EventViewHolder
{
    /**
     * Views are looked up once at inflation and reused on every bind.
     */
    ImageView icon;
    TextView title;
    TextView date;
    TextView faultCount;
}
