package com.ralnetro.gcymobileclass.model;

/**
 * A class of a course: its id opens its videos, its name is shown in the list.
 */
public class GCYClass {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
