package com.solrilix.view;

import android.app.Dialog;
import android.content.Context;

import com.solrilix.IDialogCallback;

/** A dialog that hands its result to the callback it was given. */
public class PublicDialog extends Dialog {
	protected IDialogCallback mCallback;

	public PublicDialog(Context context, int theme, IDialogCallback callback) {
		super(context, theme);
		mCallback = callback;
	}
}
