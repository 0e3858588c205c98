package com.mellatra.core.util;

import android.view.View;

public class ViewUtils {
	/** findViewById with the cast to the caller's view type. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View parent, int id) {
		return (T) parent.findViewById(id);
	}
}
