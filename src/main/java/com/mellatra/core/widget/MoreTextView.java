package com.mellatra.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text shown in a few lines until tapped; a tap switches between the short and the whole text
 * and tells the listener the new state.
 */
public class MoreTextView extends TextView {
	public static final int STATE_COLLAPSED = 0;
	public static final int STATE_EXPANDED = 1;
	private static final int COLLAPSED_LINES = 3;
	private int state;
	private OnSwitchListener listener;

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(state == STATE_EXPANDED ? STATE_COLLAPSED : STATE_EXPANDED);
				if (listener != null) {
					listener.onSwitch(state);
				}
			}
		});
	}

	public void setText(CharSequence text, int state) {
		setText(text);
		setState(state);
	}

	private void setState(int state) {
		this.state = state;
		setMaxLines(state == STATE_EXPANDED ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	public interface OnSwitchListener {
		void onSwitch(int state);
	}
}
