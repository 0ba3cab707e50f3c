/*
 * Renders the throwable's stack trace into a string first, then writes a header with the app
 * version and that trace to a file named after the current time. The earlier default handler,
 * captured when this object was built, is called last whether or not the file was written.
 */
package com.welmetra.digitalr.truck.classes;

import android.content.Context;
import android.os.Environment;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * Writes the stack trace of an uncaught exception to a dated log file in external storage,
 * then hands the exception on to the previous default handler.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public CrashLogger(Context c) {
		context = c;
		// Captures whichever handler is the default at construction time; that is the handler
		// called after logging.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ExampleVendor/_Logs/");
		dir.mkdirs();
		BufferedWriter writer;
		try {
			// Hyphens separate the time fields. A second crash within the same second reuses the
			// file name, and FileWriter then overwrites that file.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", java.util.Locale.getDefault());
			String currentDateAndTime = sdf.format( Calendar.getInstance().getTime() );
			
			writer = new BufferedWriter(new FileWriter(new File(dir, currentDateAndTime + ".txt" )));
			
			writer.write(context.getString(R.string.about_Details1)+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " r" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "\n");
			writer.write(stacktrace);

			writer.flush();
			writer.close();			
			
			ReflectometryUtils.scanMediaStorage(this.context);
		} catch (Exception e1) {
			// Any failure in the block, such as an uncreated directory or missing package info, is
			// only printed, so the earlier handler still runs.
			e1.printStackTrace();	
		}
		defaultHandler.uncaughtException(thread, e);
	}
}
