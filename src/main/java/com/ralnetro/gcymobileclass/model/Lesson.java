/*
 * Parcelable lesson that carries its name and SubLesson list between screens; writeToParcel and
 * CREATOR must keep the same order, name then the typed list, or fields are read into the wrong
 * place.
 */
package com.ralnetro.gcymobileclass.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson of the course grid with the sublessons it opens.
 */
public class Lesson implements Parcelable {
	private String name;
	/**
	 * Starts empty rather than null, so readTypedList in CREATOR has a list to fill.
	 */
	private List<SubLesson> sublist = new ArrayList<SubLesson>();

	public String getName() {
		return name;
	}

	public List<SubLesson> getSublist() {
		return sublist;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(sublist);
	}

	public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>() {
		@Override
		public Lesson createFromParcel(Parcel source) {
			Lesson lesson = new Lesson();
			lesson.name = source.readString();
			// Uses SubLesson.CREATOR to match writeTypedList above.
			source.readTypedList(lesson.sublist, SubLesson.CREATOR);
			return lesson;
		}

		@Override
		public Lesson[] newArray(int size) {
			return new Lesson[size];
		}
	};
}
