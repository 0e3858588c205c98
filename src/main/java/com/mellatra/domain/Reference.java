/*
 * Plain data holder with one private field and one getter/setter pair per value, with no logic or
 * checks; each setter stores exactly what it is given.
 */
package com.mellatra.domain;

import java.util.Date;

public class Reference{
	private Date AcceptTime;
	private String FullName;
	/**
	 * TaskID, OwnerLawyerID and UserID are boxed, so they stay null until set, unlike the int and
	 * float fields below, which start at 0.
	 */
	private Integer TaskID;
	private Long OwnerLawyerID;
	private Long UserID;
	private String RealName;
	private String Message;
	private String Descriptions;
	private String LawFirmName;
	/**
	 * state and Status are separate fields with separate accessors, so setting one never changes
	 * the other.
	 */
	private int state;
	private int msgCount;
	private int Hits;
	private int Status;
	/**
	 * isFree is an int, not a boolean, so any int value can be stored and read back unchanged.
	 */
	private int isFree;
	/**
	 * viewPrice and viewPRValue are float, so fractional amounts keep only single-precision
	 * accuracy.
	 */
	private float viewPrice;
	private float viewPRValue;
	
	public Date getAcceptTime() {
		return AcceptTime;
	}
	public void setAcceptTime(Date acceptTime) {
		AcceptTime = acceptTime;
	}
	public String getFullName() {
		return FullName;
	}
	public void setFullName(String fullName) {
		FullName = fullName;
	}
	public Integer getTaskID() {
		return TaskID;
	}
	public void setTaskID(Integer taskID) {
		TaskID = taskID;
	}
	public Long getOwnerLawyerID() {
		return OwnerLawyerID;
	}
	public void setOwnerLawyerID(Long ownerLawyerID) {
		OwnerLawyerID = ownerLawyerID;
	}
	public Long getUserID() {
		return UserID;
	}
	public void setUserID(Long userID) {
		UserID = userID;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getDescriptions() {
		return Descriptions;
	}
	public void setDescriptions(String descriptions) {
		Descriptions = descriptions;
	}
	public String getLawFirmName() {
		return LawFirmName;
	}
	public void setLawFirmName(String lawFirmName) {
		LawFirmName = lawFirmName;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	public int getHits() {
		return Hits;
	}
	public void setHits(int hits) {
		Hits = hits;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getIsFree() {
		return isFree;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	public float getViewPrice() {
		return viewPrice;
	}
	public void setViewPrice(float viewPrice) {
		this.viewPrice = viewPrice;
	}
	public float getViewPRValue() {
		return viewPRValue;
	}
	public void setViewPRValue(float viewPRValue) {
		this.viewPRValue = viewPRValue;
	}

	
}
