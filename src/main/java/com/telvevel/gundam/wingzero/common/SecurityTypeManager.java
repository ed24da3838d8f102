package com.telvevel.gundam.wingzero.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityTypeManager {

    /*--- constant for vaild length of password ---*/
    /*-- for wep --*/
    private static final int WEP40_VALID_PASSWORD_RULE_5 = 5;
    private static final int WEP104_VALID_PASSWORD_RULE_13 = 13;
    private static final int WEP232_VALID_PASSWORD_RULE_29 = 29;
    private static final int WEP40_VALID_PASSWORD_RULE_10 = 10;
    private static final int WEP104_VALID_PASSWORD_RULE_26 = 26;
    private static final int WEP232_VALID_PASSWORD_RULE_58 = 58;
    /*-- for wpa --*/
    private static final int WPA_VALID_PASSWORD_RULE_8 = 8;
    private static final int WPA_VALID_PASSWORD_RULE_63 = 63;
    private static final int WPA_VALID_PASSWORD_RULE_64 = 64;
    /*-- constant for checking password --*/
    private static final String WEP_AND_WPA_KEY_PATTERN_RULE = "^[A-Fa-f0-9]+$";
    private static final int INPUT_PASSWORD_EMPTY_INDEX = 0;

    /* WEP encrypt type */
    public enum WepType {
        WEP40, WEP104, WEP232, INVALID;
        public String getString() {
            switch (this) {
            case WEP40:
                return "WEP40";
            case WEP104:
                return "WEP104";
            case WEP232:
                return "WEP232";
            case INVALID:
                return "INVALID";
            }
            // Not reached for the listed constants, but the compiler requires a return after a
            // switch on an enum.
            return null;
        }
    }

    /* WPA encrypt type */
    public enum WpaType {
        WPA, INVALID;

        public String getString() {
            switch (this) {
            case WPA:
                return "CCMP TKIP";
            case INVALID:
                return "INVALID";
            }
            return null;
        }
    }

    /**
     * Determine the WEP type of password.
     * 
     * @param password
     *            password string to specify WEP type
     * @return WepType
     */
    public WepType checkPasswordValidForWEP(String password) {
        // A null password throws NullPointerException at length(). Lengths count String.length()
        // UTF-16 units, not bytes.
        WepType result = WepType.INVALID;
        int passwordLength = 0;
        passwordLength = password.length();
        if(checkPasswordEqualsZero(passwordLength)){
            result = WepType.INVALID;
        }else{
            Pattern hexCheck = Pattern.compile(WEP_AND_WPA_KEY_PATTERN_RULE);
            Matcher hexCheckMatcher = hexCheck.matcher(password);
            // An all-hex string is tested against both the hex lengths (10, 26, 58) and the
            // character lengths (5, 13, 29), because it is also a valid character key. So "abcde"
            // and "0123456789" both give WEP40. A non-hex string of length 10 gives INVALID.
            if(hexCheckMatcher.matches()){
                result =  checkWEPTypeForHex(passwordLength);
            }else{
                result = checkWEPTypeForCharacter(passwordLength);
            }
        }
        return result;
    }

    /**
     * Determine the WPA type of password.
     * 
     * @param password
     *            password string to specify WPA type
     * @return WpaType
     */
    public WpaType checkPasswordValidForWPA(String password) {
        WpaType result = WpaType.INVALID;
        int passwordLength = 0;
        passwordLength = password.length();
        if(checkPasswordEqualsZero(passwordLength)){
            result = WpaType.INVALID;
        }else if(checkWPATypeForCharacter(passwordLength).equals(WpaType.WPA)){
            result =  WpaType.WPA;
        }else{
            if(checkWPATypeForHex(passwordLength).equals(WpaType.WPA)){
                Pattern hexCheck = Pattern.compile(WEP_AND_WPA_KEY_PATTERN_RULE);
                Matcher hexCheckMatcher = hexCheck.matcher(password);
                if(hexCheckMatcher.matches()){
                    result = WpaType.WPA;
                }else{
                    result = WpaType.INVALID;
                }
            }else{
                result = WpaType.INVALID;
            }
        }
        return result;
    }

    /**
     * Determine the WEP type for Hexadecimal representation password.
     * 
     * @param passwordLength
     *            length of password
     * @return WepType
     */
    private WepType checkWEPTypeForHex(int passwordLength) {
        WepType result = WepType.INVALID;
        switch (passwordLength) {
        case WEP40_VALID_PASSWORD_RULE_5:
        case WEP40_VALID_PASSWORD_RULE_10:
            result = WepType.WEP40;
            break;

        case WEP104_VALID_PASSWORD_RULE_13:
        case WEP104_VALID_PASSWORD_RULE_26:
            result = WepType.WEP104;
            break;

        case WEP232_VALID_PASSWORD_RULE_29:
        case WEP232_VALID_PASSWORD_RULE_58:
            result = WepType.WEP232;
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Determine the WEP type for normal representation password.
     * 
     * @param passwordLength
     *            length of password
     * @return WepType
     */
    private WepType checkWEPTypeForCharacter(int passwordLength) {
        WepType result = WepType.INVALID;
        switch (passwordLength) {
        case WEP40_VALID_PASSWORD_RULE_5:
            result = WepType.WEP40;
            break;

        case WEP104_VALID_PASSWORD_RULE_13:
            result = WepType.WEP104;
            break;

        case WEP232_VALID_PASSWORD_RULE_29:
            result = WepType.WEP232;
            break;

        default:
            break;
        }

        return result;

    }

    /**
     * Determine the WPA type for Hexadecimal representation password.
     * 
     * @param passwordLength
     *            length of password
     * @return WpaType
     */
    private WpaType checkWPATypeForHex(int passwordLength) {
        WpaType result = WpaType.INVALID;
        switch (passwordLength) {
        case WPA_VALID_PASSWORD_RULE_64:
            result = WpaType.WPA;
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Check the length of password is 0 or not.
     * 
     * @param passwordLength
     *            length of password
     * @return True or False
     */
    private boolean checkPasswordEqualsZero(int passwordLength) {
        boolean result = true;
        if (passwordLength != INPUT_PASSWORD_EMPTY_INDEX) {
            result = false;
        }
        return result;
    }

    /**
     * Determine the WPA type for Character representation password
     * 
     * @param passwordLength
     *            length of password
     * @return WpaType
     */
    private WpaType checkWPATypeForCharacter(int passwordLength) {
        WpaType result = WpaType.INVALID;
        if (passwordLength >= WPA_VALID_PASSWORD_RULE_8
                && passwordLength <= WPA_VALID_PASSWORD_RULE_63) {
            result = WpaType.WPA;
        } else {
            result = WpaType.INVALID;
        }

        return result;
    }

}
