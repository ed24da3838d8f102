/*
 * Answers SNMP GETs for four fixed OIDs from the robot's fields and accepts a SET only as a whole
 * Wi-Fi profile under the PROFILE prefix. An unknown OID or bad hex SSID fails the SET at its
 * 1-based index, and a profile lacking ssid, key_mgmt or complete leaves the stored one unchanged.
 * Requests whose community is not "public" get no answer.
 */
package com.telvevel.gundam.standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP v2c agent of the robot stand-in on 127.0.0.1:161 (community "public"): it answers
 * the app's discovery GET from the robot's state and stores the Wi-Fi profile of its SET.
 */
class SnmpAgent implements CommandResponder {

    static final String MODEL = "1.3.6.1.4.1.9091.1.1.2.0", NAME = "1.3.6.1.4.1.9091.1.1.4.0",
            MAC = "1.3.6.1.2.1.2.2.1.6.2", FIRMWARE = "1.3.6.1.4.1.9091.1.1.5.0";
    static final String PROFILE = "1.3.6.1.4.1.9091.1.2.";
    private static final Map<String, String> PROFILE_FIELDS = new LinkedHashMap<>();
    static {
        PROFILE_FIELDS.put("1", "complete");
        PROFILE_FIELDS.put("2", "ssid");
        PROFILE_FIELDS.put("3", "proto");
        PROFILE_FIELDS.put("4", "key_mgmt");
        PROFILE_FIELDS.put("5", "auth_alg");
        PROFILE_FIELDS.put("6", "pairwise");
        PROFILE_FIELDS.put("7", "group");
        PROFILE_FIELDS.put("8", "psk");
        PROFILE_FIELDS.put("9", "wep_key");
    }

    private final Robot mRobot;
    private final Snmp mSnmp;

    SnmpAgent(Robot robot) throws IOException {
        mRobot = robot;
        mSnmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
        mSnmp.addCommandResponder(this);
        mSnmp.listen();
    }

    void close() {
        try {
            mSnmp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null || !"public".equals(new String(event.getSecurityName()))) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        synchronized (mRobot) {
            if (request.getType() == PDU.GET) {
                for (VariableBinding vb : response.getVariableBindings()) {
                    String value = get(vb.getOid().toDottedString());
                    vb.setVariable(value == null ? Null.noSuchObject : new OctetString(value));
                }
            } else if (request.getType() == PDU.SET) {
                set(response);
            } else {
                response.setErrorStatus(PDU.genErr);
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            return;
        }
        event.setProcessed(true);
    }

    private String get(String oid) {
        switch (oid) {
            case MODEL:
                return mRobot.model;
            case NAME:
                return mRobot.name;
            case MAC:
                return mRobot.mac;
            case FIRMWARE:
                return mRobot.firmware;
            default:
                return null;
        }
    }

    /** Stores a whole Wi-Fi profile, or answers the first binding it cannot take. */
    private void set(PDU response) {
        Map<String, String> profile = new LinkedHashMap<>();
        int index = 1;
        for (VariableBinding vb : response.getVariableBindings()) {
            String oid = vb.getOid().toDottedString();
            String field = oid.startsWith(PROFILE) ? PROFILE_FIELDS.get(oid.substring(PROFILE.length())) : null;
            String value = vb.getVariable().toString();
            if (field == null) {
                response.setErrorStatus(PDU.notWritable);
                response.setErrorIndex(index);
                return;
            }
            if (field.equals("ssid")) {
                value = Robot.decodeSsid(value);
                if (value == null) {
                    response.setErrorStatus(PDU.badValue);
                    response.setErrorIndex(index);
                    return;
                }
            }
            profile.put(field, value);
            index++;
        }
        if (!profile.containsKey("ssid") || !profile.containsKey("key_mgmt") || !profile.containsKey("complete")) {
            response.setErrorStatus(PDU.inconsistentValue);
            return;
        }
        mRobot.wifiProfile.clear();
        mRobot.wifiProfile.putAll(profile);
    }
}
