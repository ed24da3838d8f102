package com.telvevel.gundam.corelib.externalrobotsuite.utils;

/**
 * デバイス検出のリスナーインターフェース
 */
public interface IDeviceDiscoveryListener {
	/**
     * SNMPの受信結果報告
     */
	void onReceiveDeviceList();
	/**
	 * SNMPリクエストサイクルの終了報告
	 */
	void onCycleEnd();
}
