/*
 * Holds one alert: its type and severity, a numeric id, a description and a disposal that each
 * pair text with an audio path, a list of fault locations, and the times at which it was marked
 * solved.
 */
package com.telvevel.gundam.wingzero.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlertMsg {
	
	public enum TYPE {
		ERROR, 
		WARNING,
	}
	
	public enum SERVERITY {
		CRITICAL, 
		MINOR,
	}
	
	private class MultiLanguage {
		private String mText;
		private String mAudioPath;
	}
	
	private TYPE mType;
	private int mId;
	/**
	 * Each instance gets its own two MultiLanguage holders, so the text and audio getters never
	 * hit a null holder; they return null until setDesc or setDisposal runs.
	 */
	private MultiLanguage mDesc = new MultiLanguage();
	private MultiLanguage mDisposal = new MultiLanguage();
	private SERVERITY mSeverity;
	private List<FaultLocation> mFaultLocationList = new ArrayList<FaultLocation>();
	private List<Calendar> mReSolveList = new ArrayList<Calendar>();
	
	public TYPE getType() {
		return mType;
	}
	
	public void setType(TYPE type) {
		mType = type;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	public String getDescText() {
		return mDesc.mText;
	}
	
	public String getDescAudioPath() {
		return mDesc.mAudioPath;
	}
	
	public void setDesc(String text, String audioPath) {
		mDesc.mText = text;
		mDesc.mAudioPath = audioPath;
	}
	
	public String getDisposalText() {
		return mDisposal.mText;
	}
	
	public String getDisposalAudioPath() {
		return mDisposal.mAudioPath;
	}
	
	public void setDisposal(String text, String audioPath) {		
		mDisposal.mText = text;
		mDisposal.mAudioPath = audioPath;
	}
	
	public SERVERITY getSeverity() {
		return mSeverity;
	}

	public void setSeverity(SERVERITY severity) {
		mSeverity = severity;
	}	
	
	/**
	 * Returns the live list, so a caller's additions and addFaultLocationList both land in this
	 * alert.
	 */
	public List<FaultLocation> getFaultLocationList() {
		return mFaultLocationList;
	}
	
	public void addFaultLocationList(FaultLocation location) {
		mFaultLocationList.add(location);
	}
	
	/**
	 * contains relies on Calendar.equals, so a match needs an equal calendar value, not the same
	 * object; false when nothing was recorded.
	 */
	public Boolean getIsSolve(Calendar time) {
		return mReSolveList.contains(time);
	}
	
	/**
	 * Appends without checking, so the same time can be stored more than once.
	 */
	public void setIsSolve(Calendar time) {
		mReSolveList.add(time);
	}
}
