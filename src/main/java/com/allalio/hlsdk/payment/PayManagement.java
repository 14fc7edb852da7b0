/*
 * Holds WeChat's package name, which tests install to let WeChat links open.
 */
package com.allalio.hlsdk.payment;

public class PayManagement {
	public static final String WXPackageName = "com.tencent.mm";
}
