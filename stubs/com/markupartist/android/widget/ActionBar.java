/*
 * Stand-in for android-actionbar's ActionBar widget (com.markupartist.android.widget), which no
 * registry serves: a bar with a home action, a title and the added actions, each shown as a button
 * with its text; a tap runs the action's performAction.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

    private final Button home;
    private final TextView title;
    private final LinearLayout actions;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff1976d2);
        home = new Button(context);
        home.setVisibility(GONE);
        addView(home, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextColor(0xffffffff);
        title.setTextSize(18);
        title.setPadding(16, 0, 16, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actions = new LinearLayout(context);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setHomeAction(Action action) {
        bind(home, action);
        home.setVisibility(VISIBLE);
    }

    /**
     * Each action becomes a text button here, where the library's bar shows the action's icon.
     */
    public void addAction(Action action) {
        Button button = new Button(getContext());
        bind(button, action);
        actions.addView(button);
    }

    public void removeAction(Action action) {
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (actions.getChildAt(i).getTag() == action) {
                actions.removeViewAt(i);
                return;
            }
        }
    }

    private void bind(Button button, final Action action) {
        button.setTag(action);
        button.setText(action.getText());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
    }

    public interface Action {
        CharSequence getText();

        void performAction(View view);
    }

    public abstract static class AbstractAction implements Action {
        private final CharSequence text;

        /** The icon id is not drawn: this bar shows the text. */
        public AbstractAction(int drawable, CharSequence text) {
            this.text = text;
        }

        @Override
        public CharSequence getText() {
            return text;
        }
    }
}
