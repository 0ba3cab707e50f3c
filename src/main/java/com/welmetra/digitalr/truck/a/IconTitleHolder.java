package com.welmetra.digitalr.truck.a;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * IconTitleHolder
 *
 * Structure de référence pour l'adaptateur de mesures
 */
class IconTitleHolder
{
    /**
     * Views are looked up once at inflation and reused on every bind.
     */
    ImageView icon;
    TextView title;
    TextView description;
}
