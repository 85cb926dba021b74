package com.solrilix.data;

import com.solrilix.R;

/** The marker image of each way (ContactsInfo.way). */
public class WayImageData {
	public static final int[] IMAGE_ARRAY = {
		R.drawable.mark_way_1, R.drawable.mark_way_2, R.drawable.mark_way_3, R.drawable.mark_way_4,
		R.drawable.mark_way_5, R.drawable.mark_way_6, R.drawable.mark_way_7, R.drawable.mark_way_8,
	};
}
