package com.solrilix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setAdapter(NumericWheelAdapter adapter) {
	}
	public void setLabel(String label) {
	}
	public void setCyclic(boolean cyclic) {
	}
	public void setVisibleItems(int count) {
	}
	public void setCurrentItem(int index) {
	}
	public int getCurrentItem() {
		return 0;
	}
	public void setTEXT_SIZE(int size) {
	}
	public void setITEM_OFFSET(int offset) {
	}
}
