/*
 * Builds a confirm dialog in code: a message, an input field hidden until setEditHint is called,
 * and two buttons of equal width. Button taps go to one OnClickListener along with the dialog
 * itself, so the listener decides whether to dismiss and can read getInputText first. getInstance
 * returns a new dialog on each call.
 */
package com.mellatra.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a text, an optional input field and two buttons: the left one confirms, the
 * right one cancels.
 */
public class Alert extends Dialog {
	private final TextView content;
	private final EditText input;
	private final Button left;
	private OnClickListener listener;

	private Alert(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Padding is given in pixels, so it looks smaller on dense screens.
		root.setPadding(32, 16, 32, 16);
		content = new TextView(context);
		root.addView(content);
		input = new EditText(context);
		input.setVisibility(View.GONE);
		root.addView(input);
		LinearLayout buttons = new LinearLayout(context);
		left = new Button(context);
		left.setText("确定");
		Button right = new Button(context);
		right.setText("取消");
		// Width 0 with weight 1 splits the row evenly between the two buttons; -2 is wrap_content
		// height.
		buttons.addView(left, new LinearLayout.LayoutParams(0, -2, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(buttons);
		setContentView(root);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before setOnClickListener do nothing and leave the dialog open, since the
				// buttons never dismiss it themselves.
				if (listener != null) {
					listener.onLeftClick(Alert.this, v);
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightClick(Alert.this, v);
				}
			}
		});
	}

	public static Alert getInstance(Context context) {
		return new Alert(context);
	}

	public void setContent(CharSequence text) {
		content.setText(text);
	}

	/** Shows the input field with this hint. */
	public void setEditHint(CharSequence hint) {
		input.setHint(hint);
		input.setVisibility(View.VISIBLE);
	}

	public String getInputText() {
		return input.getText().toString();
	}

	public void setLeftText(CharSequence text) {
		left.setText(text);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public interface OnClickListener {
		void onLeftClick(Alert sender, View v);

		void onRightClick(Alert sender, View v);
	}
}
