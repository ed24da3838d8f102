/*
 * Checks that BroadcastAddress sets every host bit that the netmask leaves free.
 */
package com.telvevel.gundam.corelib.externalrobotsuite.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BroadcastAddressTest {

    @Test
    public void hostBitsOfTheNetmaskAreSet() {
        assertEquals("192.168.1.255", new BroadcastAddress("192.168.1.23", "255.255.255.0").getNetBroadcastAddress());
        assertEquals("10.255.255.255", new BroadcastAddress("10.1.2.3", "255.0.0.0").getNetBroadcastAddress());
        assertEquals("172.16.7.255", new BroadcastAddress("172.16.4.9", "255.255.252.0").getNetBroadcastAddress());
        // a single-host network broadcasts to the host itself
        assertEquals("127.0.0.1", new BroadcastAddress("127.0.0.1", "255.255.255.255").getNetBroadcastAddress());
    }
}
