/*
 * A Serializable record of a robot's name, model, MAC, version, IP, port and connect mode. The
 * constructor keeps the "N/A" default for model, MAC and version when it is given null or an empty
 * string, but stores name, IP and mode exactly as passed, so those can be null. setName and
 * setModel skip that check. The port stays 6000 because nothing assigns it.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

import java.io.Serializable;

public class RobotDeviceInfo implements Serializable {
  /**
   * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = 1L;
  //by default name, model, MAC and version are N/A.
  private String mName = "N/A";
  private String mModel = "N/A";
  private String mMAC = "N/A";
  private String mIP = null;
  private int mPort = 6000;
  private String mVersion = "N/A";
  private ConnectMode mConnectMode = null;

  public enum ConnectMode {
    AP_MODE,
    CLIENT_MODE
  }

  public RobotDeviceInfo(String name, String model, String MAC, String version, String IP, ConnectMode mode) {
    mName = name;
    if ( model != null && model.length() > 0 )
      mModel = model;
    if (MAC != null && MAC.length() > 0)
      mMAC = MAC;
    mIP = IP;
    if ( version != null && version.length() > 0 )
      mVersion = version;
    mConnectMode = mode;
  }

  public String getName() {
    return mName;
  }

  public String getModel() {
    return mModel;
  }

  public String getMAC() {
    return mMAC;
  }

  public String getIP() {
    return mIP;
  }

  public int getPort() {
    return mPort;
  }

  public String getVersion() {
    return mVersion;
  }

  public ConnectMode getConnectMode() {
    return mConnectMode;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setModel(String model) {
    mModel = model;
  }

}
