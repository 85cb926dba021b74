package com.solrilix.data;

/** The line colour of each way (ContactsInfo.way), as red, green, blue; the same colours as WayImageData's markers. */
public class RGB {
	public static final int[][] RGBDATA = {
		{ 220, 40, 40 }, { 30, 110, 230 }, { 20, 160, 60 }, { 200, 110, 0 },
		{ 150, 60, 200 }, { 0, 130, 140 }, { 200, 40, 140 }, { 110, 80, 40 },
	};
}
