/*
 * Binds signal type items to rows of icon, title, description and arrow image, reusing rows
 * through a holder kept in the view tag. The arrow is shown only when the hosting
 * SignalListActivity shows arrows and the item has one; selectArrow separately moves a visible
 * arrow from the last selected row to a new one.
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
import com.welmetra.digitalr.truck.SignalListActivity;
import com.welmetra.digitalr.truck.classes.SignalTypeItem;

/**
 * SignalAdapter
 *
 * L'adapatateur de signal manipule des vues de type Image/Texte/Text 2 lignes/Icône de type right-arrow
 * pour indique si oui ou non la vue est sélectionnée
 */
public class SignalAdapter extends ArrayAdapter
{
    private SignalTypeItem[] signals = null;
    /**
     * -1 means no row is selected yet, so the first selectArrow call always counts as a change.
     */
    private int selectedPosition = -1;
    private ImageView selectedArrow = null;
    private int layoutId;

    public SignalAdapter(Context context, int resource, SignalTypeItem[] objects)
    {
        super(context, resource, objects);
        this.layoutId = resource;
        this.signals = objects;
    }

    public void selectArrow(int position, ImageView view)
    {

        // cette case vient de changer d'état
        view.setVisibility(View.VISIBLE);

        if (position != selectedPosition)
        {
            // The old arrow is hidden only when a different position is chosen; selecting the same
            // position again just shows and remembers the given view.
            if (selectedArrow != null)
                selectedArrow.setVisibility(View.INVISIBLE);
        }
        selectedPosition = position;
        selectedArrow = view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SignalViewHolder holder = null;

        if (convertView == null)
        {
            convertView = ((Activity)getContext()).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new SignalViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imgSigIcon);
            holder.title = (TextView) convertView.findViewById(R.id.txtSigTitle);
            holder.description = (TextView) convertView.findViewById(R.id.txtSigDesc);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SignalViewHolder) convertView.getTag();
        }
        // récupérer l'élément correspondant au numéro demandé
        SignalTypeItem signal = signals[position];
        holder.title.setText(signal.getTitle());
        holder.icon.setImageResource(signal.getIcon());
        holder.description.setText(signal.getDescription());
        boolean hasArrow = signal.hasArrow();
        // The cast requires the context to be a SignalListActivity. Visibility is reset on every
        // bind, so an arrow made visible by selectArrow is overwritten when its row is rebound.
        holder.arrow.setVisibility(((SignalListActivity) getContext()).showsArrows() & hasArrow ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

}
