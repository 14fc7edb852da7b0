/*
 * Keeps one eagerly created, process-wide instance holding the caller's result listener and the
 * current order. Each setter replaces what was held, and readers get null until something is set.
 */
package com.allalio.hlsdk.helper;

import com.allalio.hlsdk.entity.PayParams;
import com.allalio.hlsdk.listener.SDKListener;

/**
 * Keeps what the SDK's caller hands in for the payment screens.
 */
public class FsLocalSaveHelper {
	private static final FsLocalSaveHelper instance = new FsLocalSaveHelper();
	/**
	 * Read when a Google Play purchase ends; if this is null, that result is dropped.
	 */
	private SDKListener fsListener;
	private PayParams fsPayParams;

	public static FsLocalSaveHelper getInstance() {
		return instance;
	}

	public SDKListener getFsListener() {
		return fsListener;
	}

	public void setFsListener(SDKListener fsListener) {
		this.fsListener = fsListener;
	}

	public PayParams getFsPayParams() {
		return fsPayParams;
	}

	public void setFsPayParams(PayParams fsPayParams) {
		this.fsPayParams = fsPayParams;
	}
}
