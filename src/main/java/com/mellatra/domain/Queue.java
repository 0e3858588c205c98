package com.mellatra.domain;

import java.util.Date;

/**
 * One appointment in a lawyer's queue. status bits: 2 waiting, 4 cancelled, 8 done.
 */
public class Queue {
	private User ownerUser;
	private String number;
	private Date applyTime;
	private Date created;
	private int status;

	public User getOwnerUser() {
		return ownerUser;
	}

	public String getNumber() {
		return number;
	}

	public Date getApplyTime() {
		return applyTime;
	}

	public Date getCreated() {
		return created;
	}

	public int getStatus() {
		return status;
	}

	/** The user who made the appointment. */
	public static class User {
		private long userid;
		private String name;

		public long getUserid() {
			return userid;
		}

		public String getName() {
			return name;
		}
	}
}
