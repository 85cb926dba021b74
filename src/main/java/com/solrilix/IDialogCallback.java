/*
 * Callback through which a picker dialog hands its DatePickerInfo result back.
 */
package com.solrilix;

public interface IDialogCallback {
	void transmitData(DatePickerInfo info);
}
