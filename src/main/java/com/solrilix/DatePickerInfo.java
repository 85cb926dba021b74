package com.solrilix;

/** The value a picker dialog hands back: its type and the picked value. */
public class DatePickerInfo {
	private String date;
	private int type;
	private int[] values;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int[] getValues() {
		return values;
	}

	public void setValues(int[] values) {
		this.values = values;
	}
}
