package com.welmetra.digitalr.truck;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.customviews.FileDialog;

import java.io.File;
import java.util.Date;

/**
 * Activité d'installation de firmware
 *
 */
public class FirmwareUpdater extends ConnectionActivity {
	/**
	 * Last byte received from the device, masked to 0–255 so it compares directly with constants
	 * such as 0xEA.
	 */
	private int responseCode;

    /** Dossier contenant les images de firmware */
    private File firmwareFolder;

    /** Fichier de firmware */
    File firmwareFile;

	/** Texte d'infos sur le fichier */
	private TextView nameView, sizeView, dateView;

	/** Machine à états pour loader */
	volatile StateMachine state;

	/** Notification de progression */
	NotificationManager notificationManager;
	Notification notification;

	/**
	 * Set false in onResume and true in onPause; package-visible so other classes can read it.
	 */
	boolean paused;

	/** Service de flash firmware */
	private FirmwareFlashTask flashTask;

	/**
	 * Machine à états
	 */
	enum StateMachine {
		/** En attente de connexion */
		WAITING,

		/** Préparation de la table d'upload et ouverture du fichier */
		CHECKFILE,

		/** Vérification du type de mémoire de firmware */
		CHECKFLASH,

		/** Programmation de la mémoire flash */
		ERASEFLASH,

		/** Envoi des données */
		SEND,

		/** Confirmation après erase flash */
		CONFIRM,

		/** Erreur d'envoi */
		FAILURE,

		/** Envoi terminé, OK */
		DONE,

		/** Tentative de re-connexion */
		RESTART;
	}

	public class TimeOutException extends Exception {
	}

	/**
	 *  Constructeur
	 */
	public FirmwareUpdater() {
		// The folder's existence is checked in onCreate, which finishes the activity when it is
		// missing.
		firmwareFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Novorizon/_Firmwares/");
		// In WAITING, incoming data is ignored (see onActivityResult) until a firmware file has
		// been chosen.
		state = StateMachine.WAITING;
	}

	/**
	 * Établit la connexion avec le service de lecture
	 */
	@Override
	public void connectService(Class serviceClass, BluetoothDevice device) {
		startDeviceService(serviceClass, device, 1);
	}

	/**
	 * Passe à l'étape suivante de la machine à états selon la réponse reçue
	 */
	final void connectUsb() {
		switch (state) {
		case CHECKFILE:
			// informations sur le fichier
			nameView.setText(firmwareFile.getName());
			dateView.setText(getString(R.string.fwupdate_Date) + (new Date(firmwareFile.lastModified())).toLocaleString());
			// Integer division truncates: a 2.5 MiB file (2621440 bytes) shows "2MB".
			sizeView.setText(getString(R.string.fwupdate_Size) + String.valueOf(firmwareFile.length() / 1048576) + "MB");
			// vérification du type de mémoire de firmware
			state = StateMachine.CHECKFLASH;
			// Firmware mode is switched on before the first command of the sequence is sent.
			service.setFlushing(true);
			service.writeByte(0xE0);
			break;

		case CHECKFLASH:
			// Only response 0x14 leads to the erase step; any other response ends the activity.
			if (responseCode == 0x14) {
				// firmware principal, programmation
				state = StateMachine.ERASEFLASH;
				service.writeByte(0xE1);
			} else {
				Toast.makeText(this, getString(R.string.fwupdate_NoFlash), Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case ERASEFLASH:
			// On 0xEA there is no break, so execution falls into SEND and the flash task starts at
			// once.
			if (responseCode == 0xEA) {
				// erase ok, upload
				state = StateMachine.SEND;
			} else {
				// echec
				Toast.makeText(this, getString(R.string.fwupdate_NoFlash), Toast.LENGTH_SHORT).show();
				finish();
				break;
			}

		case SEND:
			// lancement de l'envoi de firmware
			flashTask = new FirmwareFlashTask(this);
			// A new task is created on each entry into SEND.
			flashTask.execute();
			break;


		// autres états : rien à faire
		default:
			break;
		}
	}

	/**
	 * OnActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// serialConnectionActivity
		case 3:

			switch(resultCode) {
			// dongle->connected
			case 0:
				startActivityForResult(new Intent(this, FileDialog.class)
					.putExtra("FORMAT_FILTER", new String[] { "rpd" })
					.putExtra("SELECTION_MODE", 1)
					.putExtra("CAN_SELECT_DIR", false)
					.putExtra("START_PATH", firmwareFolder.getAbsolutePath())
					, 9);
				break;

			case 1:
				// The byte extra is signed, so without the mask 0xEA would read as -22 and never
				// match.
				responseCode = data.getByteExtra("incomingData", (byte)0) & 0xff;

				// During upload or erase confirmation, responses are handled here instead of
				// advancing through connectUsb. 0xEA keeps the state at SEND, and anything else
				// cancels the flash task.
				if (state == StateMachine.CONFIRM || state == StateMachine.SEND) {
					// c'est upload ou confirmation d'erase
					if (responseCode == 0xEA) {
						// envoi du firmware
						state = StateMachine.SEND;
					} else {
						// erreur : arrêt
						flashTask.cancel(true);
						Toast.makeText(this, getString(R.string.fwupdate_NoFlash), Toast.LENGTH_SHORT).show();
						finish();
					}
				} else if (state != StateMachine.WAITING) {
					// autrement, ce n'est pas encore complètement connecté : passage à l'étape suivante
					connectUsb();
				}
				break;

			default:
				break;
			}
		break;

		// openDialog
		case 9:
			switch(resultCode) {
			// file loaded
			case RESULT_OK:
				// CHECKFILE is set before connectUsb so that the file details are shown and the
				// first command is sent.
				firmwareFile = new File(data.getStringExtra("RESULT_PATH"));
				state = StateMachine.CHECKFILE;
				connectUsb();
				break;

			case RESULT_CANCELED:
				Toast.makeText(this, getString(R.string.fwupdate_NoFolder), Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * OnBackPressed
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware_updater);

		// ressources
		nameView = (TextView)findViewById(R.id.txtFileName);
		dateView = (TextView)findViewById(R.id.txtFileDate);
		sizeView = (TextView)findViewById(R.id.txtFileSize);
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.prgRemoteDl);
		progressBar.setIndeterminate(true);

        // notification de progression
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.ic_notification, getString(R.string.app_name), System.currentTimeMillis());
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_progress);
        notification.contentView.setImageViewResource(R.id.notifyIcon, R.drawable.ic_notification);
        notification.contentView.setTextViewText(R.id.notifyTitle, getString(R.string.app_name));
        notification.contentView.setTextViewText(R.id.notifyText, getString(R.string.app_firmware_updater));
        // SINGLE_TOP with CLEAR_TOP brings the existing instance back from the notification
        // instead of stacking a new one.
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, FirmwareUpdater.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
        // The user cannot swipe this notification away; it is removed in onDestroy.
        notification.flags |= Notification.FLAG_NO_CLEAR;

		// on vérifie que le dossier existe
		if (!firmwareFolder.exists()) {
			Toast.makeText(this, getString(R.string.fwupdate_NoFolder), Toast.LENGTH_SHORT).show();
			// Closes any activity started with request code 2 before this one finishes.
			finishActivity(2);
			finish();
		}
	}

	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes notification id 0 whenever the activity is destroyed, including after a failure.
		notificationManager.cancel(0);
	}

	/**
	 * OnPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * OnResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
}
