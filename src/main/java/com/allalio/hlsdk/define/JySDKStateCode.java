package com.allalio.hlsdk.define;

/**
 * State codes that the SDK reports to its caller.
 */
public class JySDKStateCode {
	public static final int JYSDK_PAY_FAIL = 1;
}
