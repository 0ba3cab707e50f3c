/*
 * Holds one trace of float samples with its display data, built from a live result, a CSV file, a
 * raw array or a Parcel. setValues copies the samples and records their min and max. redraw turns
 * the samples into chart points and rebuilds them only when the step, unit or scale changes or a
 * redraw is forced. exportCsv writes a "date#color#label#title" header and then one "x; value"
 * line per sample, the layout the file constructor reads back. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.welmetra.digitalr.truck.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.algos.Reflectometry;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class Measurement implements Parcelable {
	
	/**
	 * This runs before any constructor body, so the series starts with a null title; redraw sets
	 * the real title each time it refills the series.
	 */
	private XYSeries series = new XYSeries(this.title);
	private XYSeriesRenderer renderer;	
	
	private String title;
	
	public static final Creator<Measurement> CREATOR = new MeasurementCreator();
	private long timestamp;	
	private boolean imported;
	private Bitmap picture;
	private String path;
	private String label;
	private boolean marked;
	private String note;
	
	/**
	 * -1 never equals a real step, so the first redraw always rebuilds the series; unit and scale
	 * are the other cached values that redraw compares.
	 */
	private int step = -1;
	private Settings.Units unit = Settings.Units.DISTANCE_M;
	private float scale = 0.66f;
	
	private float[] values;
	private float minValue;
	private float maxValue;
	private int color;
	private Date date;	
	
	/**
	 * The label is the revision number placed between two string resources, and the color goes
	 * through hueColor before it is stored.
	 */
	public Measurement(long t, MeasurementResult mResult, int color, Context context, MeasurementState mState, Reflectometry refl) {
		this.timestamp = t;
		
		this.setValues(mResult.sampleGains);
		this.color = ReflectometryUtils.hueColor(color);
		
		this.imported = false;
		this.picture = null;
		this.path = "";
		
		this.label = context.getString(R.string.def_Count1) + String.valueOf(mResult.getRevision()) + context.getString(R.string.def_Count2);
		this.title = mResult.describeSummary(context, mState, refl);
		this.date = mResult.getDate();	
		this.marked = false;
		this.note = "";
	}
	
	@SuppressLint("SimpleDateFormat")
	public Measurement(long t, File file, int color, int min_count) {
		this.timestamp = t;
		
		this.color = ReflectometryUtils.hueColor(color);
		this.imported = true;
		
		this.label = "";		
		this.title = file.getName().replace(".csv", "");
		// The array has a fixed length of min_count: extra rows are ignored and missing rows stay
		// 0.
		this.values = new float[min_count];
		
		
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			// mark lets reset go back to the first line when the header cannot be parsed, so that
			// line is then read as data.
			br.mark(100);
			try {
				// Header line: date#color#label#title
				String[] meta = br.readLine().split("#");
				if(meta.length > 0)
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(meta[0]);
				if(meta.length > 1)
					this.color = Integer.parseInt(meta[1]);
				if(meta.length > 2)
					this.label = meta[2];
				if(meta.length > 3)
					this.title = meta[3];
			} catch (Exception e) {
				e.printStackTrace();
				date = Calendar.getInstance().getTime();
				br.reset();
			}
			
			String line;
			int i = 0;
			try {
				// Only lines with exactly two ';'-separated fields count, and a decimal comma
				// becomes a point: "0,5;1,25" stores 1.25. A parse error ends the loop, and the
				// rows read so far are kept.
				while ((line = br.readLine()) != null && i < min_count) {
					if (line.contains(";")) {
						String[] items = line.split(";");
						if (items.length == 2) {
							values[i++] = Float.parseFloat(items[1].replace(",", "."));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	        br.close();
	        // Sets the min and max from the values read.
	        setValues(values);
	        
		} catch(Exception e1) {
			// An unreadable file keeps its zero values and is dated now.
			e1.printStackTrace();
			date = Calendar.getInstance().getTime();
		}
		
		// The photo is found by the date (time with hyphens) and the title; a match is decoded at
		// half size (inSampleSize 2) and then scaled to 160x120.
		path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Novorizon/_Camera/"
				+ new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(date) 
				+ " " + title + ".jpg";
		
		if (new File(path).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;

			try {
				picture = Bitmap.createScaledBitmap(
						BitmapFactory.decodeFile(path, options), 160, 120,
						false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else
			picture = null;
		
		
		marked = false;
		note = "";
	}
	
	/**
	 * The title uses the raw color argument padded to three digits, so prefix "M" with color 7
	 * gives "M007", while the stored color is the hueColor value.
	 */
	public Measurement(long t, float[] values, int color, String prefix) {
		this.timestamp = t;	
		
		this.setValues(values);
		this.color = ReflectometryUtils.hueColor(color);
		
		this.imported = true;
		this.picture = null;
		this.path = "";
		
		this.label = "";
		this.title = prefix + String.format(Locale.getDefault(), "%03d", color);
		this.date = Calendar.getInstance().getTime();	
		this.marked = false;
		this.note = "";
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them. The renderer, step, unit and scale are
	 * not parceled, so they go back to their defaults, and the series starts empty.
	 */
	public Measurement(Parcel in) {
		setValues(in.createFloatArray());

		title = in.readString();		
		color = in.readInt();		
		imported = in.readByte() == 1;
		picture = (Bitmap) in.readValue(Bitmap.class.getClassLoader());		
		path = in.readString();		
		label = in.readString();		
		date = (Date) in.readValue(Date.class.getClassLoader());
		marked = in.readByte() == 1;
		note = in.readString();
		timestamp = in.readLong();
	}

	/**
	 * The samples are copied, so later changes to the caller's array do not reach this object. An
	 * empty array leaves min at Float.MAX_VALUE and max at -Float.MAX_VALUE.
	 */
	private void setValues(float[] values) {
		this.values = new float[values.length];		
		minValue = Float.MAX_VALUE;
		maxValue = -Float.MAX_VALUE;
		for(int i=0; i<values.length; i++) {
			this.values[i] = values[i];
			if (this.values[i] < minValue)
				minValue = this.values[i];			
			if (this.values[i] > maxValue)
				maxValue = this.values[i];
		}
	}
	
	/**
	 * The renderer is created on the first call and takes the color at that moment; setColor after
	 * that does not change it.
	 */
	public XYSeriesRenderer getRenderer() {
		if (renderer == null)
		{
			renderer = new XYSeriesRenderer();
			renderer.setColor(color);
		} 		
		
		return renderer;
	}
	
	public void setColor(int color) {
		this.color = color;
	}

	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}

	/**
	 * wf, speed and sampleLength are not part of the cache check, so changes to them take effect
	 * only with forsedRedraw. Every step-th sample is plotted: 1000 values with step 4 give
	 * indices 0, 4, …, 996, which is 250 points. step must be at least 1.
	 */
	public void redraw(Settings.Units unit, int wf, float speed, float f, int sampleLength, int step, boolean forsedRedraw) {		
		if (step == this.step && unit == this.unit && f == this.scale && !forsedRedraw)			
			return;
		this.step = step;
		this.unit = unit;
		this.scale = f;
		
		series.clear();
		for (int i = 0; i < values.length; i += step) {
			float x = ReflectometryUtils.sampleToUnitValue(i, unit, wf, speed, f, sampleLength);
			series.add(x, values[i]);
		}
		series.setTitle(title);			
	}
	
	/**
	 * This replaces the samples, label, title and date but keeps the color, timestamp and flags.
	 * The series keeps its old points until redraw runs with forsedRedraw or with changed
	 * settings.
	 */
	public void update(MeasurementResult mResult, Context context, MeasurementState mState, Reflectometry refl) {
		this.setValues(mResult.sampleGains);

		this.label = context.getString(R.string.def_Count1) + String.valueOf(mResult.getRevision()) + context.getString(R.string.def_Count2);
		this.title = mResult.describeSummary(context, mState, refl);
		this.date = mResult.getDate();	
	}
	
	/**
	 * m is the x spacing per sample, so m = 0.5 writes x values 0, 0.5, 1.0, and so on. Any '#' in
	 * the label or title becomes a space, so the header splits back into four fields on import. If
	 * an IOException occurs, the file may be left partly written.
	 */
	public void exportCsv(File file, float m) {		
		try {						
			FileOutputStream os = new FileOutputStream(file);
			PrintWriter p = new PrintWriter(os);
			
			String line = "";
			line += new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
			line += "#" + String.valueOf(color);
			line += "#" + label.replace("#", " ");
			line += "#" + title.replace("#", " ");
			
			p.println(line);
			
			for (int i = 0; i < values.length; i++) {								
				line = String.valueOf(i * m) + "; " + String.valueOf(values[i]);
				p.println(line);
			}
			
			p.flush();
			p.close();
			os.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	public void setTitle(String title) {
		this.title = title;
	} 
	
	public void setImported(boolean imported) {
		this.imported = imported;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setMarked(boolean marked) {
		this.marked = marked;
	}
    
	public XYSeries getSeries() {
		return series;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public float[] getValues() {
		return values;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public float getMin() {
		return minValue;
	}
	
	public float getMax() {
		return maxValue;
	}

	public Date getDate() {
		return date;
	}

	public Bitmap getPicture() {
		return picture;
	}

	public String getTitle() {
		return title;
	}

	public int getColor() {
		return color;
	}

	public boolean isImported() {
		return imported;
	}
	
	public String getPath() {
		return path;
	}
	
	public File getFile() {
		return new File(path);
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isMarked() {
		return marked;
	}
	
	public String getNote() {
		return note;
	}

	/**
	 * Writes fields in the order the Parcel constructor reads them; the picture and date go
	 * through writeValue.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeFloatArray(values);		
		dest.writeString(title);		
		dest.writeInt(color);		
		dest.writeByte((byte) (imported ? 1 : 0));
		dest.writeValue(picture);		
		dest.writeString(path);		
		dest.writeString(label);		
		dest.writeValue(date);
		dest.writeByte((byte) (marked ? 1 : 0));
		dest.writeString(note);
		dest.writeLong(timestamp);
	}
}
