/*
 * Holds one Wi-Fi network's SSID, password, security type and group as serializable strings, and
 * lists the supported security types with their display labels. The no-argument constructor starts
 * every field as an empty string rather than null.
 */
package com.telvevel.gundam.wingzero.data;

import java.io.Serializable;
import java.util.Arrays;

public class WifiConfig implements Serializable {

    public static final String PASSWORD_TYPE = "CCMP TKIP";

    private String mSSID;
    private String mPassword;
    private String mSecurityType;
    private String mGroup;

    public WifiConfig() {
        mSSID = "";
        mPassword = "";
        mSecurityType = "";
        mGroup = "";

    }

    public WifiConfig(String SSID, String password, String securityType,
                      String passwordType, String group) {
        mSSID = SSID;
        mPassword = password;
        mSecurityType = securityType;
        mGroup = group;
    }

    public String getSSID() {
        return mSSID;
    }

    public void setSSID(String new_SSID) {
        this.mSSID = new_SSID;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String new_password) {
        this.mPassword = new_password;
    }

    public String getSecurityType() {
        return mSecurityType;
    }

    public void setSecurityType(String new_type) {
        mSecurityType = new_type;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String new_group) {
        mGroup = new_group;
    }

    public enum SecurityType {
        NONE, WEP, WPA ;
        /**
         * Builds the names from Arrays.toString: for {NONE, WEP, WPA} it gives "[NONE, WEP, WPA]";
         * the outer brackets are cut, the spaces removed, and the split on commas yields {"NONE",
         * "WEP", "WPA"} in declaration order.
         */
        public static String[] names() {
            SecurityType[] types = values();
            String[] names = Arrays.toString(types).substring(1,Arrays.toString(types).length()-1).replace(" ","").split(",");
            return names;
        }

        /**
         * Returns the label shown to users, which differs from name() for NONE and WPA.
         */
        public String getString() {
            String getstr = null;
            switch (this) {
                case NONE:
                    getstr = "None";
                    break;
                case WEP:
                    getstr = "WEP";
                    break;
                case WPA:
                    getstr = "WPA/WPA2 PSK";
                    break;
            }
            return getstr;
        }
    }
}
