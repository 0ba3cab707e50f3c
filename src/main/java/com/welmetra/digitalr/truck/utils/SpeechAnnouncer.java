/*
 * Speaks fault announcements through Android text-to-speech. The constructor starts the engine,
 * and onInit marks it ready only if the default locale's language is usable; until then, speak
 * drops messages. announce speaks a reflection's fault and position only when it differs from the
 * last one, and shutdown stops the engine.
 */
package com.welmetra.digitalr.truck.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.welmetra.digitalr.truck.classes.Reflection;
import com.welmetra.digitalr.truck.classes.Settings;

import java.util.Locale;

public class SpeechAnnouncer implements TextToSpeech.OnInitListener {
	private TextToSpeech tts;
	private boolean ready = false;
	private Reflection lastReading = null;
	private Context context;

	public SpeechAnnouncer(Context context) {
        tts = new TextToSpeech(context, this);
        this.context = context;
	}

	public void shutdown() {
		if (tts != null) {
	        tts.stop();
	        tts.shutdown();
		}
	}
	
	@Override
	public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.getDefault());

            ready = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        }
	}
	
    public void speak(String message) {
        if (ready)
        	tts.speak(message.replace("\u00e0", "a"), TextToSpeech.QUEUE_FLUSH, null);
    }

	public void announce(Reflection  reflection, Settings.Units units, float deltaPosition, int decimals, float phi) {
		if (lastReading == null || !Reflection.isSameReflection(reflection, lastReading)) {
			// The reflection is stored before speaking, so a repeat stays silent even if the
			// engine was not ready and nothing was spoken.
			lastReading = reflection;

			String positionText = String.format(Locale.getDefault(), "%1.2f", reflection.convertPosition(units, deltaPosition, decimals, phi));

			String faultTextEn = ReflectometryUtils.getFaultMessage(context, reflection.getFault(), positionText + " " + ReflectometryUtils.getUnitsSpeech(context, units));
			
			speak(faultTextEn);
		}		
	}
}
