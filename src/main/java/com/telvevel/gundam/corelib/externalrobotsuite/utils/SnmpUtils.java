/*
 * Builds snmp4j objects for the discovery code: a UDP session, an empty community target, and GET
 * or SET request PDUs from OID strings. GET bindings follow array order and SET bindings follow
 * the map's iteration order.
 */
package com.telvevel.gundam.corelib.externalrobotsuite.utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpUtils {
	public Snmp createSnmp() {
		Snmp snmp = null;
		try {
			// If the UDP transport cannot be created, the exception is printed and null is
			// returned.
			snmp = new Snmp(new DefaultUdpTransportMapping());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return snmp;
	}
	
	public CommunityTarget createCommunityTarget(){
		CommunityTarget communityTarget = new CommunityTarget();
		return communityTarget;
	}
	
	public PDU createGetPdu(String[] snmpOID){
		int snmpOidSize = snmpOID.length;
		PDU pdu = new PDU();
		pdu.setType(PDU.GET);
		for(int i = 0; i < snmpOidSize; i++){
			// Each binding carries only an OID, so the agent fills in the value.
			pdu.add(new VariableBinding(new OID(snmpOID[i])));
		}
		return pdu;
	}
	
	public PDU createSetPdu(LinkedHashMap<String, String> oidMap){
		
		PDU pdu = new PDU();
		pdu.setType(PDU.SET);
		
		Iterator<String> iteratorKey = oidMap.keySet().iterator();
		while(iteratorKey.hasNext()){
			String key = iteratorKey.next();
			String value = oidMap.get(key);
			// Every value is sent as an OctetString, whatever the field.
			pdu.add(new VariableBinding(new OID(key), new OctetString(value)));
		}
		return pdu;
	}
}
