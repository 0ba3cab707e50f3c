/*
 * Lists the reflections found by the analysis, one row each, with a fault message that embeds the
 * reflection's position, an icon and a percentage. The position is converted with the units,
 * getFadc and getPolyK values of the settings and the engine's rate, then formatted and labelled.
 */
package com.welmetra.digitalr.truck.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.algos.Reflectometry;
import com.welmetra.digitalr.truck.classes.MeasurementState;
import com.welmetra.digitalr.truck.classes.Reflection;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.Locale;

/**
 * MeasureAdapter
 *
 * Cet adaptateur affiche un énoncé indiquant la position et le type du défaut repéré par l'algorithme de réfléctométrie.
 */
public class MeasureAdapter extends ArrayAdapter
{
    private Reflection[] measurements = null;
    private int layoutId;
    private Reflectometry reflectometry;
    private MeasurementState config;

    public MeasureAdapter(Context context, int resource, Reflection[] objects, MeasurementState config, Reflectometry reflectometry)
    {
        super(context, resource, objects);
        this.layoutId = resource;
        this.measurements = objects;
        this.config = config;
        this.reflectometry = reflectometry;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        IconTitleHolder holder = null;

        // Views are found once per inflated row and kept in its tag for recycled rows.
        if (convertView == null)
        {
            convertView = ((Activity)getContext()).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new IconTitleHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.description = (TextView) convertView.findViewById(R.id.txtDesc);
            convertView.setTag(holder);
        }
        else
        {
            holder = (IconTitleHolder) convertView.getTag();
        }
        // récupérer l'élément correspondant au numéro demandé
        Reflection measure = measurements[position];
        // The converted position is formatted with two decimals in the device locale, so the
        // separator may be a comma, and the units label is appended before the text is placed into
        // the message chosen for that fault.
        holder.title.setText(ReflectometryUtils.getFaultMessage(getContext(), measure.getFault(),
                String.format(Locale.getDefault(), "%1.2f", measure.convertPosition(config.getUnits(), config.getFadc(), config.getPolyK(), reflectometry.getRate())) + ReflectometryUtils.getUnitsLabel(getContext(), config.getUnits(), false)
        ));
        holder.icon.setImageResource(ReflectometryUtils.getFaultIcon(measure.getFault(), measure.getOverallPercent()));
        // Concatenating the percent sign yields a string, so setText does not read the value as a
        // resource id.
        holder.description.setText(measure.getOverallPercent() + "%");

        return convertView;
    }

}
