/*
 * Binds each stored measurement to a list row with a check box, title, date stamp, color swatch
 * and thumbnail, reusing inflated rows through a holder kept in the view tag. A click on the check
 * box is routed to the list's own item-click handling, and a click on the thumbnail opens the
 * curve's image file in another app.
 */
package com.welmetra.digitalr.truck.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.classes.Measurement;

/**
 * CurveAdapter
 *
 * L'adaptateur de courbes affiche les courbes en mémoire avec une case à cocher les identifiant.
 */
public class CurveAdapter extends ArrayAdapter
{
    private Measurement[] curves = null;
    private int layoutId;
    /**
     * Package-visible so the share listener can build a content URI from it.
     */
    Context context;

    public CurveAdapter(Context context, int resource, Measurement[] objectList)
    {
        super(context, resource, objectList);
        this.context = context;
        this.layoutId = resource;
        this.curves = objectList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CurveViewHolder holder;
        // récupérer l'élément correspondant au numéro demandé
        final Measurement curve = curves[position];

        // Child views are looked up only for a freshly inflated row; a recycled row already
        // carries its holder in the tag.
        if (convertView == null)
        {
            convertView = ((Activity)getContext()).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new CurveViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkMemVisible);
            holder.title = (TextView) convertView.findViewById(R.id.txtMemTitle);
            holder.stamp = (TextView) convertView.findViewById(R.id.txtMemStamp);
            holder.colorView = convertView.findViewById(R.id.imgCurveColor);
            holder.thumb = (ImageView) convertView.findViewById(R.id.imgMemThumb);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CurveViewHolder) convertView.getTag();
        }
        // Check state and both listeners are set on every bind, since a recycled row still holds
        // those of the curve it showed before.
        holder.checkBox.setChecked(curve.isImported());
        // case à cocher : transmettre le clic à l'élément de la liste
        holder.checkBox.setOnClickListener(new CurveCheckClickListener(this, (ListView) parent, position)
        );
        holder.title.setText(curve.getTitle());
        holder.stamp.setText(curve.getDate().toLocaleString());
        holder.colorView.setBackgroundColor(curve.getColor());
        holder.thumb.setImageBitmap(curve.getPicture());
        holder.thumb.setOnClickListener(new CurveShareClickListener(this, curve)
        );

        return convertView;
    }

}
