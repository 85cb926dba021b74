/*
 * Image view that can pulse: an alpha animation built in the constructor fades between 20% and
 * full opacity over 300 ms, reversing and repeating forever, and set_animation attaches and starts
 * it or detaches it.
 */
package com.solrilix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class StateFlash extends ImageView {
	private Animation myAnimation_Alpha = null;

	public StateFlash(Context context, AttributeSet attrs) {
		super(context, attrs);

		myAnimation_Alpha = new AlphaAnimation(0.2f, 1.0f);

		myAnimation_Alpha.setDuration(300);
		myAnimation_Alpha.setRepeatCount(Animation.INFINITE);
		myAnimation_Alpha.setRepeatMode(Animation.REVERSE);

	}

	public void set_animation(boolean animation) {
		if (animation) {
			setAnimation(myAnimation_Alpha);
			myAnimation_Alpha.startNow();
		} else {
			setAnimation(null);
		}
	}

}
