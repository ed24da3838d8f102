/*
 * Loads job templates from XmlParserManager on first use, caches them in one static list shared by
 * every caller, and finds a template by name, id, or command plus power.
 */
package com.telvevel.gundam.wingzero.common;

import android.content.Context;

import com.telvevel.gundam.wingzero.data.JobTemplate;

import java.util.List;

/**
 * This class is used to provide the available JobTemplate and allow UI to display
 * 
 */
public class JobTemplateProvider {
	private static List<JobTemplate> mTemplateList;
	
	/**
	 * Parses only while the cache is null, so later calls reuse the same list until
	 * clearJobTemplateList resets it and the next lookup parses again.
	 */
	private static List<JobTemplate> getInstance(Context ctx){
		if(mTemplateList == null){			
			mTemplateList = XmlParserManager.getJobTemplateData(ctx);
		}		
		return mTemplateList;
	}
	
	/**
	 * Matches the name ignoring case and returns the first match; null when none match.
	 */
	public static JobTemplate getTemplateByName(Context ctx, String name){
		
		// Each lookup calls getInstance first because the loop reads the static field directly.
		getInstance(ctx);
		JobTemplate template = null;
		
		for (JobTemplate currentTemplate : mTemplateList) {
			if(currentTemplate.getName().equalsIgnoreCase(name)){
				template = currentTemplate;
				break;
			}
		}

		return template;		
	}
	
	public static JobTemplate getTemplateById(Context ctx, int id){
		
		getInstance(ctx);
		JobTemplate template = null;
		
		for (JobTemplate currentTemplate : mTemplateList) {
			if(currentTemplate.getTemplateId() == id){
				template = currentTemplate;
				break;
			}
		}
		
		return template;		
	}
	
	public static List<JobTemplate> getTemplateList(Context ctx){
		getInstance(ctx);
		
		return mTemplateList;		
	}
	
	/**
	 * Both the command and the power must match, so a template with the right command but another
	 * power is skipped.
	 */
	public static JobTemplate getTemplateByCmd(Context ctx, int commandId, int powerId){
		getInstance(ctx);
		JobTemplate template = null;
		
		for (JobTemplate currentTemplate : mTemplateList) {
			if(currentTemplate.getCleanCommand() == commandId 
					&& currentTemplate.getCleanPower() == powerId){
				template = currentTemplate;
				break;
			}
		}

		return template;		
	}
	
	public static void clearJobTemplateList(){
		mTemplateList = null;
	}
}
