/*
 * Checks how SecurityTypeManager sorts Wi-Fi passwords by their length, and for the hex forms by
 * their digits, into WPA and WEP key kinds.
 */
package com.telvevel.gundam.wingzero.common;

import static org.junit.Assert.assertEquals;

import com.telvevel.gundam.wingzero.common.SecurityTypeManager.WepType;
import com.telvevel.gundam.wingzero.common.SecurityTypeManager.WpaType;

import org.junit.Test;

public class SecurityTypeManagerTest {

    private final SecurityTypeManager rules = new SecurityTypeManager();

    @Test
    public void wpaTakesEightToSixtyThreeCharactersOrSixtyFourHexDigits() {
        // Empty, 7 characters and 65 characters are all invalid. 8 and 63 characters are accepted.
        assertEquals(WpaType.INVALID, rules.checkPasswordValidForWPA(""));
        assertEquals(WpaType.INVALID, rules.checkPasswordValidForWPA("seven77"));
        assertEquals(WpaType.WPA, rules.checkPasswordValidForWPA("eight888"));
        assertEquals(WpaType.WPA, rules.checkPasswordValidForWPA("x".repeat(63)));
        // 64 characters are accepted only when all are hex digits: "a1" repeated is accepted and
        // "xy" repeated is not.
        assertEquals(WpaType.WPA, rules.checkPasswordValidForWPA("a1".repeat(32)));
        assertEquals(WpaType.INVALID, rules.checkPasswordValidForWPA("xy".repeat(32)));
        assertEquals(WpaType.INVALID, rules.checkPasswordValidForWPA("a".repeat(65)));
    }

    @Test
    public void wepKeyLengthsGiveTheKeySize() {
        assertEquals(WepType.INVALID, rules.checkPasswordValidForWEP(""));
        // 5 characters or 10 hex digits give WEP40. "hello12345" has 10 characters but is not all
        // hex, so it is invalid.
        assertEquals(WepType.WEP40, rules.checkPasswordValidForWEP("hello"));
        assertEquals(WepType.WEP40, rules.checkPasswordValidForWEP("0123456789"));
        assertEquals(WepType.INVALID, rules.checkPasswordValidForWEP("hello12345"));
        // 13 characters or 26 hex digits give WEP104, and 29 characters or 58 hex digits give
        // WEP232. The 6 characters of "sixsix" fit no key size.
        assertEquals(WepType.WEP104, rules.checkPasswordValidForWEP("k".repeat(13)));
        assertEquals(WepType.WEP104, rules.checkPasswordValidForWEP("ab".repeat(13)));
        assertEquals(WepType.WEP232, rules.checkPasswordValidForWEP("k".repeat(29)));
        assertEquals(WepType.WEP232, rules.checkPasswordValidForWEP("f".repeat(58)));
        assertEquals(WepType.INVALID, rules.checkPasswordValidForWEP("sixsix"));
    }
}
