package com.solrilix.view;

public class NumericWheelAdapter {
	public NumericWheelAdapter(int min, int max, String format) {
	}
}
