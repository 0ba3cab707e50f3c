package com.welmetra.digitalr.truck.a;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.welmetra.digitalr.truck.classes.Measurement;

/**
 * CurveShareClickListener
 *
 * Action d'afficher l'image de la courbe
 */
class CurveShareClickListener implements
        View.OnClickListener
{
    final CurveAdapter adapter;
    private final Measurement curve;

    CurveShareClickListener(CurveAdapter adapter, Measurement curve)
    {
        this.adapter = adapter;
        this.curve = curve;
    }

    @Override
    public void onClick(View v)
    {
        // Opens the curve image with ACTION_VIEW, and the read grant covers only this URI.
        Intent shareIntent = new Intent();

        // ceci donne l'autorisation à l'application qui reçoit l'intention de lire juste cette URI
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_VIEW);

        // créer un URI lisible par les applications externes
        Uri uri = FileProvider.getUriForFile(adapter.context, "com.welmetra.digitalr.truck.provider", this.curve.getFile());
        // contenu de type image
        shareIntent.setDataAndType(uri, "image/*");

        // startActivity throws ActivityNotFoundException if no app can view images.
        adapter.getContext().startActivity(shareIntent);
    }
}
