package com.telvevel.gundam.wingzero.data;

import com.telvevel.gundam.corelib.virtualrobot.data.Job;

import java.util.Calendar;

/**
 * Simple class to store all you need describe a Job alarm.
 */
public class Reservation {
	private Job mJob;
	private boolean mIsActive;
	private int mAlarmFreq;
	private Calendar mTime;
	private int dayOfWeek;
	
	/**
	 * With this constructor dayOfWeek stays 0.
	 */
	public Reservation(Calendar time, Job job, int freq, boolean isActive) {
		// The Calendar is kept by reference, so later changes by the caller alter this
		// reservation's time.
		this.mTime = time;
		this.mJob = job;
		this.mAlarmFreq = freq;
		this.mIsActive = isActive;
	}
	
	public Reservation(int dayOfWeek, Calendar time, Job job, int freq, boolean isActive) {
		this.mTime = time;
		this.mJob = job;
		this.mAlarmFreq = freq;
		this.mIsActive = isActive;
		this.dayOfWeek =  dayOfWeek;
	}
	
	/**
	 * Leaves mTime null, so getTime returns null until setTime is called.
	 */
	public Reservation(int dayOfWeek, Job job, int freq, boolean isActive) {
		this.mJob = job;
		this.mAlarmFreq = freq;
		this.mIsActive = isActive;
		this.dayOfWeek = dayOfWeek;
	}
	
	/**
	 * Get execution time of Job.
	 * 
	 * @return instance of Calendar.
	 */
	public Calendar getTime() {
		return mTime;
	}
	
	/**
	 * Set execution time of Job.
	 * 
	 * @param time execute time of Job.
	 */
	public void setTime(Calendar time) {
		mTime = time;
	}
	
	/**
	 * Get the Job.
	 * 
	 * @return instance of Job.
	 */
	public Job getJob() {
		return mJob;
	}
	
	/**
	 * Set the Job.
	 * 
	 * @param job instance of Job.
	 */
	public void setJob(Job job) {
		mJob = job;
	}
	
	/**
	 * Get alarm frequencies.
	 * 
	 * @return alarm frequencies.
	 */
	public int getAlarmFreq() {
		return mAlarmFreq;
	}
	
	/**
	 * Set alarm frequencies.
	 * 
	 * @param freq alarm frequencies.
	 */
	public void setAlarmFreq(int freq) {
		mAlarmFreq = freq;
	}
	
	/**
	 * Confirm whether the Job is enable or not.
	 * 
	 * @return true if the Job is enable.
	 */
	public boolean isActive() {
		return mIsActive;
	}
	
	/**
	 * Set the Job enable or disable for execution.
	 * 
	 * @param enable true if the Job is enable.
	 */
	public void setActive(boolean enable) {
		mIsActive = enable;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}
	
}
