package com.allalio.hlsdk.listener;

/**
 * How the SDK's caller hears a payment's result. The caller implements it and hands it in through
 * FsLocalSaveHelper.
 */
public interface SDKListener {
	void onPaySuccess();

	void onPayFailed(int payType, int code, String msg);
}
