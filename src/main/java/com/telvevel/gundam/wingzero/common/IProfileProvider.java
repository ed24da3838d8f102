/*
 * Read-only string accessors for a robot profile: URLs, version, model, picture and a zip
 * checksum.
 */
package com.telvevel.gundam.wingzero.common;

public interface IProfileProvider {

	public String getProfileResourceUrl();
	
	public String getProfileVersion();
	
	public String getRobotModel();

	public String getRobotMainPictureUrl();

	public String getHelpUrl();
	
	public String getMD5Data4Zip();

}
