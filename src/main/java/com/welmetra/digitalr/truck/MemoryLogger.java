/*
 * Creates or edits one Measurement memory. onCreate takes either an existing memory with its list
 * position, or builds a new one from uid, series and index extras, then fills the title, comments,
 * timestamp, colour swatch and thumbnail. getPicture has the camera write into a file named from
 * the date and title, and onActivityResult turns that file into a thumbnail. logSave copies the
 * edited fields back and returns the memory with its position, while logCancel returns
 * RESULT_CANCELED.
 */
package com.welmetra.digitalr.truck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.customviews.ColorPickerDialog;
import com.welmetra.digitalr.truck.customviews.ColorSelectedListener;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Interface d'ajout/modification de mémoire
 *
 *
 */
public class MemoryLogger extends Activity implements ColorSelectedListener {
	// layout
	private ImageView thumbnailView;
	private View colorView;
	private EditText titleEdit;
	private EditText commentsEdit;
	private TextView timeStampView;

	// données
	private Measurement memory;
	private Bitmap picture;
	private int color;
	/**
	 * Stays 0 for a new memory and is returned unchanged by logSave, so the caller can put the
	 * result back at that index.
	 */
	private int existingPosition;

	/**
	 * Constructeur
	 */
	public MemoryLogger() {
		existingPosition = 0;
	}

	/**
	 * Callback du sélecteur de couleur
	 */
	@Override
	public void onColorSelected(int color) {
		// logSave copies this value into the memory. The swatch background must be a
		// GradientDrawable, or the cast below throws.
		this.color = color;
		((GradientDrawable)colorView.getBackground()).setColor(this.color);
		colorView.invalidate();
	}

	/**
	 * Obtention de photo appareil
	 * @param view
	 */
	public void getPicture(View view) {
		// The path embeds the current title, for example "<date> Title.jpg". logSave depends on
		// this when it renames the file after a title change.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// détermination du nom de fichier photo et appel de l'activité appareil
			// on ignore l'éventuel fichier existant
			memory.setPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Novorizon/_Camera/" + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(memory.getDate()) + " " + memory.getTitle() + ".jpg");

			// création forcée du dossier et fichier au besoin
			File memPath = memory.getFile();
			// The parent folders and an empty file are created first so that FileProvider can hand
			// the camera a URI. An IOException is only printed, and the camera is still launched.
			try {
				if (!memPath.exists()) {
					memPath.getParentFile().mkdirs();
					memPath.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The authority string must match the provider declared in the manifest. Request code
			// 1 is the one that onActivityResult handles.
			Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.welmetra.digitalr.truck.provider", memPath));
			pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(pictureIntent, 1);
		} else {
			Toast.makeText(this, getString(R.string.mem_NoStorage), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appelé lorsque l'utilisateur annule
	 * @param view
	 */
	public void logCancel(View view) {
    	setResult(RESULT_CANCELED);
    	finish();
	}

	/**
	 * Appelé quand l'utilisateur valide sa mémoire
	 * @param view
	 */
	public void logSave(View view) {
    	String title = titleEdit.getText().toString();

		// éventuels ajustements si titre différent
		if (!memory.getPath().equals("") && !memory.getTitle().equals(title)) {
			String newPath = memory.getPath().replace(memory.getTitle(), title);
			memory.getFile().renameTo(new File(newPath));
			memory.setPath(newPath);
		}

		// copie des données dans le bundle de résultats
		memory.setPicture(picture);
		memory.setColor(color);
		memory.setTitle(title);
		memory.setLabel(commentsEdit.getText().toString());
		memory.setMarked(true);

		// The caller reads these two extras, "newMemResult" and "existingPosition".
		setResult(RESULT_OK, new Intent()
			.putExtra("newMemResult", memory)
			.putExtra("existingPosition", existingPosition));
		finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The media scan lets other apps see the new photo file.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, FileProvider.getUriForFile(this, "com.welmetra.digitalr.truck.provider", memory.getFile())).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendBroadcast(mediaScanIntent);

				// Some camera apps return a small bitmap in "data". Otherwise the saved file is
				// decoded at half size and stretched to 160x120 without keeping the aspect ratio:
				// a 3264x2448 photo decodes to 1632x1224 and is then scaled down.
				if (data != null && data.hasExtra("data")) {
					picture = (Bitmap)data.getExtras().get("data");
				} else {
					// récupère l'image envoyée
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;

						// on redimensionne l'image sur 160*120
						picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(memory.getPath(), options), 160, 120, false);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed decode throws here, and break leaves the previous picture and
						// thumbnail unchanged.
						break;
					}
				}

				// on l'injecte dans le contrôle
				thumbnailView.setImageBitmap(picture);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //supprimer la barre de titre (spécifique) et matcher le thème
        ReflectometryUtils.requestNoTitle(this, true);

		setContentView(R.layout.activity_memory_logger);
		thumbnailView = (ImageView)findViewById(R.id.imgThumb);
		colorView = findViewById(R.id.imgColor);
		titleEdit = (EditText)findViewById(R.id.txtTitle);
		commentsEdit = (EditText)findViewById(R.id.txtComments);
		timeStampView = (TextView)findViewById(R.id.lblTimeStamp);

		// mémoire existante? (on édite une mémoire existante)
		if (getIntent().hasExtra("existingMem")) {
			// The position defaults to 0 when the extra is missing.
			existingPosition = getIntent().getIntExtra("existingPosition", 0);
			memory = getIntent().getParcelableExtra("existingMem");
		} else {
			// mémoire nouvelle
			memory = new Measurement(getIntent().getLongExtra("newMemUid", 0),
					getIntent().getFloatArrayExtra("newMemSeries"),
					getIntent().getIntExtra("newMemIndex", 0),
					getString(R.string.mem_BaseName));
		}

		// on alimente les contrôles
		color = memory.getColor();
		((GradientDrawable)colorView.getBackground()).setColor(color);
		titleEdit.setText(memory.getTitle());
		commentsEdit.setText(memory.getLabel());
		timeStampView.setText(memory.getDate().toLocaleString());

		// vignette
		picture = memory.getPicture();
		if (picture != null) {
			thumbnailView.setImageBitmap(picture);
		}

		// pour garder le focus hors des champs de saisie
		colorView.requestFocus();
	}

	public void pickColor(View view) {
		// The dialog scale is half the integer resource; for example, a resource value of 2 gives
		// 1.0.
		new ColorPickerDialog(this, this, color, 0.5f * getResources().getInteger(R.integer.campaign_colorpicker_globalscale)).show();
	}
}
