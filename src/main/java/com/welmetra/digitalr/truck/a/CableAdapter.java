package com.welmetra.digitalr.truck.a;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.modelisation.CableCommon;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.Locale;

/**
 * CableAdapter
 *
 * Le câble par défaut est celui marque coché dans la liste
 */
public class CableAdapter extends ArrayAdapter
{
    private CableCommon[] cables = null;
    private int layoutId;
    private RadioButton selectedRadio;
    private TextView selectedLabel;
    private boolean hideImage;
    private int selectedIndex;
    private float frequency;

    /**
     * selectedIndex starts at 0 and moves to the first cable flagged default. If none is flagged,
     * cable 0 is the selection but its flag stays false.
     */
    public CableAdapter(Context context, int resource, CableCommon[] objects, boolean hidePicture, float f)
    {
        super(context, resource, objects);
        this.layoutId = resource;
        this.cables = objects;
        this.hideImage = hidePicture;
        this.frequency = f;
        this.selectedIndex = 0;
        // rechercher quel est le câble par défaut
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i].isDefault())
            {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Makes the clicked row the only default. It checks the row's radio and label, clears the
     * previous row's views and flag, then records the new row. Clicking the current row again only
     * sets its flag once more.
     */
    public void selectCable(int index, RadioButton radio, TextView view)
    {
        // la case à cocher vient de changer d'état
        radio.setChecked(true);
        view.setSelected(true);

        if (index != selectedIndex)
        {
            // These stay null until a default row has been bound or clicked. A recycled view may
            // be the one just checked, so it is left checked.
            if (selectedRadio != null && selectedRadio != radio)
                selectedRadio.setChecked(false);
            if (selectedLabel != null && selectedLabel != view)
                selectedLabel.setSelected(false);
            // l'ancien câble n'est plus celui par défaut
            cables[selectedIndex].setDefault(false);
        }
        cables[index].setDefault(true);
        selectedIndex = index;
        selectedRadio = radio;
        selectedLabel = view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CableViewHolder holder = null;

        if (convertView == null)
        {
            convertView = ((Activity)getContext()).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new CableViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layoutCable);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radioCableDefault);
            holder.preview = (ImageView) convertView.findViewById(R.id.picCablePreview);
            holder.title = (TextView) convertView.findViewById(R.id.txtCableTitle);
            holder.type = (TextView) convertView.findViewById(R.id.txtCableType);
            holder.impedance = (TextView) convertView.findViewById(R.id.txtCableZc);
            holder.velocity = (TextView) convertView.findViewById(R.id.txtCableVp);
            // entrelacer ces deux vues
            holder.radio.setTag(holder.title);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CableViewHolder) convertView.getTag();
        }
        // récupérer l'élément correspondant au numéro demandé
        final CableCommon cable = cables[position];
        holder.title.setText(cable.getName());
        // retourner l'image associée au type de câble
        holder.type.setText(ReflectometryUtils.getCableSubTypeName(getContext(), cable.getSubType()));
        holder.preview.setBackgroundResource(ReflectometryUtils.getCableSubTypeIcon(cable.getSubType()));
        // portrait ou paysage ?
        if ((getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && !hideImage)
        {
            // The picture is shown only in landscape and when it is not hidden.
            // The text block then takes weight 2 instead of 3.5.
            holder.preview.setVisibility(View.VISIBLE);
            // changer le poids de la vue de façon *programmatique*
            ((LinearLayout.LayoutParams)holder.layout.getLayoutParams()).weight = 2.0f;
        }
        else
        {
            holder.preview.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams)holder.layout.getLayoutParams()).weight = 3.5f;
        }
        // Values are taken at the adapter's fixed frequency with index 0. Velocity is printed as a
        // fraction of c with two decimals, for example "0.66c".
        holder.impedance.setText(cable.getCaracImpedance(frequency, 0).toString() + getContext().getString(R.string.units_Ohms));
        holder.velocity.setText(String.format(Locale.getDefault(), "%1.2fc", cable.getVelocity(frequency, 0)));

        // Every bind sets the radio and label explicitly, because a recycled view may carry
        // another row's state. Binding the default row also re-records it as the current
        // selection.
        if (cable.isDefault())
        {
            holder.radio.setChecked(true);
            holder.title.setSelected(true);
            selectedIndex = position;
            selectedRadio = holder.radio;
            selectedLabel = holder.title;
        }
        else
        {
            holder.radio.setChecked(false);
            holder.title.setSelected(false);
        }
        // A new listener on each bind ties the radio to this position and replaces the one left on
        // the recycled view.
        holder.radio.setOnClickListener(new CableRadioClickListener(this, position));

        return convertView;
    }

}
