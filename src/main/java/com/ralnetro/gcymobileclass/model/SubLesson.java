/*
 * Parcelable course entry of a lesson holding an id and a name; writeToParcel and CREATOR pass the
 * two strings in the same order.
 */
package com.ralnetro.gcymobileclass.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course under a lesson; its id is the channel whose classes GCYFragmentActivity shows.
 */
public class SubLesson implements Parcelable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<SubLesson> CREATOR = new Parcelable.Creator<SubLesson>() {
		@Override
		public SubLesson createFromParcel(Parcel source) {
			SubLesson subLesson = new SubLesson();
			// Reads id before name, the order writeToParcel wrote them; changing one side alone
			// would swap the two strings.
			subLesson.id = source.readString();
			subLesson.name = source.readString();
			return subLesson;
		}

		@Override
		public SubLesson[] newArray(int size) {
			return new SubLesson[size];
		}
	};
}
