package com.mellatra.core.domain;

import java.util.Date;

/**
 * One message of a conversation. msgType 1 is text, 2 a reply; kind marks a message the screen
 * acts on when tapped.
 */
public class Message {
	private Long fromUserid;
	private Long toUserid;
	private int msgType;
	private Integer kind;
	private String body;
	private Date created;
	private Date updated;

	public Long getFromUserid() {
		return fromUserid;
	}

	public Long getToUserid() {
		return toUserid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Integer getKind() {
		return kind;
	}

	public void setKind(Integer kind) {
		this.kind = kind;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}
}
