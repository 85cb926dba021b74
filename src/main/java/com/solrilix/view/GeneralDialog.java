package com.solrilix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class GeneralDialog extends Dialog {
	public GeneralDialog(Context context, int theme) {
		super(context, theme);
	}
	public void setContent(String content) {
	}
	public void showLeftButton(int text, View.OnClickListener listener) {
	}
	public void showRightButton(int text, View.OnClickListener listener) {
	}
}
