/*
 * Fills one row per measurement result with a fault icon, a summary sentence, a timestamp and a
 * revision number, reusing inflated rows through a holder kept in the view tag. The summary is
 * worded by the result itself from the measurement settings and reflectometry engine given to the
 * constructor.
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
import com.welmetra.digitalr.truck.classes.MeasurementResult;
import com.welmetra.digitalr.truck.classes.MeasurementState;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

/**
 * EventAdapter
 *
 * L'adaptateur d'évènements affiche lors d'une mesure détaillée le pourcentage de confiance associée
 * pour chaque type de défaut ainsi que son énoncé
 *
 */
public class EventAdapter extends ArrayAdapter
{
    private MeasurementResult[] events = null;
    private int layoutId;
    private Reflectometry reflectometry;
    /**
     * Measurement settings handed to each result when it writes its summary.
     */
    private MeasurementState config;

    public EventAdapter(Context context, int resource, MeasurementResult[] objects, MeasurementState config, Reflectometry reflectometry)
    {
        super(context, resource, objects);
        this.layoutId = resource;
        this.events = objects;
        this.config = config;
        this.reflectometry = reflectometry;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        EventViewHolder holder = null;

        // Views are found once per inflated row; recycled rows reuse the holder from their tag.
        if (convertView == null)
        {
            convertView = ((Activity)getContext()).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new EventViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imgPouce);
            holder.title = (TextView) convertView.findViewById(R.id.txtEvent);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);
            holder.faultCount = (TextView) convertView.findViewById(R.id.txtFaultCount);
            convertView.setTag(holder);
        }
        else
        {
            holder = (EventViewHolder) convertView.getTag();
        }
        // récupérer l'élément correspondant au numéro demandé
        MeasurementResult event = events[position];
        // Results without reflections get the fixed nok icon; otherwise the icon is chosen from
        // the fault and the first overall percent.
        if (event.hasReflections())
            holder.icon.setImageResource(ReflectometryUtils.getFaultIcon(event.getFault(), event.getFirstOverallPercent()));
        else
            holder.icon.setImageResource(R.drawable.nok);

        holder.title.setText(event.describeSummary(getContext(), config, reflectometry));
        holder.date.setText(event.getTimestamp());
        // The faultCount view receives the revision, turned into text so setText does not read the
        // int as a resource id.
        holder.faultCount.setText(String.valueOf(event.getRevision()));

        return convertView;
    }

}
