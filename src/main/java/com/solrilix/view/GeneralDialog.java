package com.solrilix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrilix.R;

/** A title, a text and up to two buttons; a button shows once it is given a text and a listener. */
public class GeneralDialog extends Dialog {
	private final TextView mTitle;
	private final TextView mContent;
	private final Button mLeft;
	private final Button mRight;

	public GeneralDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.general_dialog);
		mTitle = (TextView) findViewById(R.id.general_title);
		mContent = (TextView) findViewById(R.id.general_content);
		mLeft = (Button) findViewById(R.id.general_left);
		mRight = (Button) findViewById(R.id.general_right);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void showLeftButton(int text, View.OnClickListener listener) {
		showButton(mLeft, text, listener);
	}

	public void showRightButton(int text, View.OnClickListener listener) {
		showButton(mRight, text, listener);
	}

	private static void showButton(Button button, int text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
