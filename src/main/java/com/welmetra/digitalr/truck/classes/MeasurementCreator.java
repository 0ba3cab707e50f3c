package com.welmetra.digitalr.truck.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Measurement from the parcel that writeToParcel fills.
 */
class MeasurementCreator implements Parcelable.Creator<Measurement> {

	@Override
	public Measurement createFromParcel(Parcel in) {
		return new Measurement(in);
	}

	@Override
	public Measurement[] newArray(int size) {
		return new Measurement[size];
	}
}
