/*
 * Shows the combination of selected memory curves as rows of distance, magnitude and dispersion,
 * read from a map whose Float keys are distances and whose values are pairs. Keys are copied and
 * sorted once in the constructor so positions follow increasing distance, and a parallel boolean
 * array, all false at start, keeps each row's check state apart from recycled views.
 */
package com.welmetra.digitalr.truck.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.utils.Pair;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.Arrays;
import java.util.HashMap;

/**
 * PairAdapter
 *
 * Cet adaptateur de paires est utilisé pour afficher le résultat de la combinaison des courbes en mémoire sélectionnées
 */
public class PairAdapter extends BaseAdapter
{
    private HashMap map = null;
    private Float[] keys;
    private int layoutId;
    private Context context;
    boolean[] checked;

    public PairAdapter(Context context, int resource, HashMap objectList)
    {
        this.context = context;
        this.layoutId = resource;
        this.map = objectList;
        // The key snapshot is taken once, so keys added to the map later never get a row.
        this.keys = (Float[]) map.keySet().toArray(new Float[map.size()]);
        // Sorting gives ascending distance: keys {12.5, 3.0, 7.25} become positions 0, 1 and 2 for
        // 3.0, 7.25 and 12.5.
        Arrays.sort(keys);
        checked = new boolean[keys.length];
    }

    /**
     * Flips only the stored state; visible check boxes change when getView runs again.
     */
    public void toggle(int position)
    {
        this.checked[position] = !this.checked[position];
    }

    public boolean isChecked(int position)
    {
        return this.checked[position];
    }

    public float getDistance(int position)
    {
        return keys[position];
    }

    public float getMagnitude(int position)
    {
        Pair value = (Pair)map.get(keys[position]);
        // The pair's first element must be a Float for this cast to unbox.
        return (float)value.first;
    }

    public float getDispersion(int position)
    {
        Pair value = (Pair)map.get(keys[position]);
        return (float)value.second;
    }

    public Pair getPair(int position)
    {
        return (Pair) map.get(keys[position]);
    }

    @Override
    public int getCount()
    {
        return keys.length;
    }

    @Override
    public Object getItem(int position)
    {
        return getPair(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PairViewHolder holder;

        if (convertView == null)
        {
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new PairViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkPair);
            holder.distance = (TextView) convertView.findViewById(R.id.txtPairDistance);
            holder.magnitude = (TextView) convertView.findViewById(R.id.txtPairMagnitude);
            holder.dispersion = (TextView) convertView.findViewById(R.id.txtPairDispersion);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PairViewHolder) convertView.getTag();
        }
        // case à cocher : mémoriser son état à chaque clic
        holder.checkBox.setChecked(this.checked[position]);
        // Check state comes from the array, not the view, so a recycled row shows the state of its
        // new position.
        holder.checkBox.setOnClickListener(new PairCheckClickListener(this, position)
        );
        // afficher les valeurs dans l'ordre de la distance croissante, avec le format US par défaut
        holder.distance.setText(String.valueOf(getDistance(position)).replace(',', '.') + ReflectometryUtils.getUnitsLabel(context, Settings.Units.DISTANCE_M, false));
        holder.magnitude.setText(String.valueOf(getMagnitude(position)).replace(',', '.'));
        holder.dispersion.setText(String.valueOf(getDispersion(position)).replace(',', '.') + ReflectometryUtils.getUnitsLabel(context, Settings.Units.DISTANCE_M, false));

        return convertView;
    }

}
