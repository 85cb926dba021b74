package com.solrilix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of numbers: shows visibleItems items around the current one, which is highlighted and has
 * the label beside it. A vertical drag turns it by whole items.
 */
public class WheelView extends View {
	private static final int LABEL_GAP = 6;

	private NumericWheelAdapter adapter;
	private String label = "";
	private boolean cyclic;
	private int visibleItems = 5;
	private int currentItem;
	private int textSize = 24;
	private int itemOffset = 8;
	private float itemsWidth;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	/** Pixels dragged and not yet turned into whole items. */
	private float dragOffset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.RIGHT);
		currentPaint.setColor(Color.WHITE);
		currentPaint.setTextAlign(Paint.Align.RIGHT);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint.setColor(0x40FFFFFF);
		setTEXT_SIZE(textSize);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int n = count();
		if (cyclic && n > 0) {
			index = (index % n + n) % n;
		}
		if (index >= 0 && index < n) {
			currentItem = index;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setTEXT_SIZE(int size) {
		textSize = size;
		itemPaint.setTextSize(size);
		currentPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setITEM_OFFSET(int offset) {
		itemOffset = offset;
		requestLayout();
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return textSize + itemOffset;
	}

	private float labelWidth() {
		return label.length() == 0 ? 0 : LABEL_GAP + currentPaint.measureText(label);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemsWidth = 0;
		for (int i = 0; i < count(); i++) {
			itemsWidth = Math.max(itemsWidth, currentPaint.measureText(adapter.getItem(i)));
		}
		int w = (int) Math.ceil(itemsWidth + labelWidth()) + getPaddingLeft() + getPaddingRight();
		int h = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		if (n == 0) {
			return;
		}
		int h = itemHeight();
		float labelWidth = labelWidth();
		float right = getPaddingLeft() + itemsWidth
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - itemsWidth - labelWidth) / 2;
		float centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float baseline = centre - (currentPaint.ascent() + currentPaint.descent()) / 2;
		canvas.drawRect(0, centre - h / 2f, getWidth(), centre + h / 2f, bandPaint);
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % n + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			canvas.drawText(adapter.getItem(index), right, baseline + i * h + dragOffset,
					i == 0 ? currentPaint : itemPaint);
		}
		canvas.drawText(label, right + labelWidth, baseline, currentPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			scroll(event.getY() - lastY, itemHeight());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scroll(event.getY() - lastY, itemHeight() / 2f);
			dragOffset = 0;
			break;
		}
		lastY = event.getY();
		return true;
	}

	/** Adds dy to the drag and turns one item per item height past the step; the ends stop a non-cyclic wheel. */
	private void scroll(float dy, float step) {
		dragOffset += dy;
		while (dragOffset != 0) {
			int item = currentItem + (dragOffset > 0 ? -1 : 1);
			if (!cyclic && (item < 0 || item >= count())) {
				dragOffset = 0;
			} else if (Math.abs(dragOffset) > step) {
				setCurrentItem(item);
				dragOffset -= Math.signum(dragOffset) * itemHeight();
			} else {
				break;
			}
		}
		invalidate();
	}
}
