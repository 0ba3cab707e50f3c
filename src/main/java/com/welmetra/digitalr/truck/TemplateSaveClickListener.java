/*
 * Saves one template entry typed into a dialog into the logger's custom cable, mapping a key to a
 * ratio and offset pair, then refreshes the template list.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.modelisation.CableCustom;
import com.welmetra.digitalr.truck.utils.Pair;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.HashMap;

class TemplateSaveClickListener implements DialogInterface.OnClickListener
{
	final CableLogger logger;
	
	private final TextView keyView;
	
	private final TextView ratioView;

	private final TextView offsetView;

	TemplateSaveClickListener(CableLogger cableLogger, TextView key, TextView ratio, TextView offset)
	{
		this.logger = cableLogger;
		this.keyView = key;
		this.ratioView = ratio;
		this.offsetView = offset;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		float key = ReflectometryUtils.parseTextFloat(keyView);
		float ratio = ReflectometryUtils.parseTextFloat(ratioView);
		float offset = ReflectometryUtils.parseTextFloat(offsetView);

		dialog.dismiss();

		// The key must be above 0 and the ratio in (0, 1]; the offset is not checked. Key 2.5 with
		// ratio 0.66 is stored, while ratio 1.2 shows an error. An existing entry for the same key
		// is replaced.
		if (key > 0 && ratio > 0 && ratio <= 1)
		{
			HashMap<Float, Pair<Float, Float>> map = ((CableCustom) logger.cable).getTemplate();
			if (map.containsKey(key))
				map.remove(key);

			map.put(key, Pair.create(ratio, offset));
			logger.loadTemplateList();
		}
		else
			Toast.makeText(logger, logger.getString(R.string.dialog_Error), Toast.LENGTH_SHORT).show();
	}
}
