package com.telvevel.gundam.corelib.externalrobotsuite.utils;

import java.util.HashMap;

/**
 * SNMP受信結果の提供
 */
public interface IRobotDiscoveryImplement {
	
	/**
	 * SNMPのリクエスト開始
	 */
	public void startDeviceDiscovery();
	
	/**
	 * SNMPのリクエスト停止
	 */
	public void stopDeviceDiscovery();
	
	/**
	 * SNMPの取得結果を取得
	 */
	public HashMap<String, String[]> getDeviceList();
	
	/**
	 * SNMPリスナーの登録
	 */
	public void registerDeviceDiscovery(IDeviceDiscoveryListener mDeviceDiscoveryListener);
	
	/**
	 * SNMPリスナーの解除
	 */
	public void unregisterDeviceDiscovery(IDeviceDiscoveryListener mDeviceDiscoveryListener);
}
