package com.welmetra.digitalr.truck.a;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CurveViewHolder
 *
 * Structure de référence pour l'adaptateur de courbes
 */
class CurveViewHolder
{
    /**
     * Views are looked up once at inflation and reused on every bind.
     */
    CheckBox checkBox;
    TextView title;
    TextView stamp;
    View colorView;
    ImageView thumb;
}
