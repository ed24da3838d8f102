/*
 * Holds a fixed copy of the values a ProfileParser read and serves them through the
 * IProfileProvider methods without keeping the parser.
 */
package com.telvevel.gundam.wingzero.common;

public class ProfileProvider implements IProfileProvider{

  private String mModel;
  private String mVersion;
  private String mHelpUrl = "";
  private String mMainPictureUrl = "";
  private String mMetaDataUrl = "";
  private String mMetaDataMD5 = "";

  /**
   * Copies the six values once; the parser has already finished parsing, because its constructor
   * runs the whole parse.
   */
  public ProfileProvider(ProfileParser parser){
    mModel = parser.getRobotModel();
    mVersion = parser.getProfileVersion();
    mHelpUrl = parser.getHelpUrl();
    mMainPictureUrl = parser.getRobotMainPictureUrl();
    mMetaDataUrl = parser.getProfileResourceUrl();
    mMetaDataMD5 = parser.getMD5Data4Zip();
  }

  @Override
  public String getRobotModel() {
    return mModel;
  }

  @Override
  public String getProfileVersion() {
    return mVersion;
  }

  @Override
  public String getMD5Data4Zip() {
    // Content of the profile's md5 tag.
    return mMetaDataMD5;
  }

  @Override
  public String getHelpUrl() {
    return mHelpUrl;
  }

  @Override
  public String getRobotMainPictureUrl() {
    return mMainPictureUrl;
  }

  @Override
  public String getProfileResourceUrl() {
    return mMetaDataUrl;
  }

}
