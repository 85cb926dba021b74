package com.solrilix.view;

import android.app.Dialog;
import android.content.Context;

import com.solrilix.IDialogCallback;

public class PublicDialog extends Dialog {
	protected IDialogCallback mCallback;
	public PublicDialog(Context context, int theme, IDialogCallback callback) {
		super(context, theme);
		mCallback = callback;
	}
}
