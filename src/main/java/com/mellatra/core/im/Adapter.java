/*
 * Binds a list of Message objects to conversation rows inflated from one layout, placing each row
 * by its sender. getView decides for each row whether it is a notice, the set user's own message
 * or another's, then sets gravity, layout direction, time, body and avatar, and hooks taps to the
 * listeners set beforehand. Setters such as setUserid and setAvatarUri should be called before
 * rows are drawn, because getView reads them on every call.
 */
package com.mellatra.core.im;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellatra.core.R;
import com.mellatra.core.domain.Message;
import com.mellatra.core.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a conversation: a notice (msgType 20) across the row, the given user's messages on
 * the right and the others' on the left with their avatars. A tap on a message goes to the body
 * listener, a tap on an avatar to the first button listener.
 */
public class Adapter extends BaseAdapter {
	public static final int MSG_NOTICE = 20;
	private final List<Message> list = new ArrayList<Message>();
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private String avatarUri;
	private Long userid;
	private boolean hideRightFace;
	private boolean showTimeTip;
	private OnBodyListener onBodyListener;
	/**
	 * Starts as an empty array rather than null, so an avatar tap before setButtonListeners does
	 * nothing.
	 */
	private OnItemListener[] buttonListeners = new OnItemListener[0];

	public Adapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}

	/** The user whose messages stand on the right. */
	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getUserid() {
		return userid;
	}

	public void setHideRightFace(boolean hideRightFace) {
		this.hideRightFace = hideRightFace;
	}

	/** Rows show no user ids, so there is none to hide. */
	public void setHideRightUserId(boolean hideRightUserId) {
	}

	public void setShowTimeTip(boolean showTimeTip) {
		this.showTimeTip = showTimeTip;
	}

	public void setOnBodyListener(OnBodyListener onBodyListener) {
		this.onBodyListener = onBodyListener;
	}

	public void setButtonListeners(OnItemListener[] buttonListeners) {
		this.buttonListeners = buttonListeners;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/** Adds a row without redrawing; callers redraw with notifyDataSetChanged. */
	public void add(Message message) {
		list.add(message);
	}

	public void put(Message message) {
		add(message);
		notifyDataSetChanged();
	}

	public void put(List<Message> messages) {
		list.addAll(messages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; placement, visibility, texts and listeners are set again below
		// on each call so a reused row does not keep the previous message's state.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.session_item1, null);
		}
		final Message item = getItem(position);
		boolean notice = item.getMsgType() == MSG_NOTICE;
		// A message counts as the user's own only when its sender equals userid; a null sender or
		// a null userid puts it on the left.
		boolean right = !notice && item.getFromUserid() != null && item.getFromUserid().equals(userid);
		LinearLayout row = (LinearLayout) convertView;
		row.setGravity(notice ? Gravity.CENTER_HORIZONTAL : Gravity.START);
		// Right-to-left direction mirrors the row's children, so the user's own message and avatar
		// sit on the right without a second layout.
		row.setLayoutDirection(right ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		TextView time = (TextView) row.findViewById(R.id.tv_time);
		time.setVisibility(showTimeTip ? View.VISIBLE : View.GONE);
		time.setText(TimeUtils.toString(item.getCreated(), "MM-dd HH:mm"));
		TextView body = (TextView) row.findViewById(R.id.tv_message);
		body.setText(item.getBody());
		body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBodyListener != null) {
					onBodyListener.onClick(v, item);
				}
			}
		});
		ImageView head = (ImageView) row.findViewById(R.id.iv_head);
		// Example: with hideRightFace true, the user's own message shows no avatar, another
		// sender's message shows one, and a notice or a message with no sender never does.
		boolean face = item.getFromUserid() != null && !notice && !(right && hideRightFace);
		head.setVisibility(face ? View.VISIBLE : View.GONE);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListeners.length > 0) {
					buttonListeners[0].onClick(v, item);
				}
			}
		});
		if (face && avatarUri != null) {
			// The template's {userid} is replaced by the sender's id, so avatar/{userid} becomes
			// avatar/42 for sender 42.
			imageLoader.displayImage(avatarUri.replace("{userid}", String.valueOf(item.getFromUserid())), head);
		}
		return convertView;
	}

	public interface OnBodyListener {
		void onClick(View v, Message bean);
	}

	public interface OnItemListener {
		void onClick(View v, Message bean);
	}
}
