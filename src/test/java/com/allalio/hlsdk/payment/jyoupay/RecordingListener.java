package com.allalio.hlsdk.payment.jyoupay;

import com.allalio.hlsdk.helper.FsLocalSaveHelper;
import com.allalio.hlsdk.listener.SDKListener;

import java.util.ArrayList;
import java.util.List;

/** The SDK caller's listener, as a test hands it in: it records what it hears. */
class RecordingListener implements SDKListener {
	int successes;
	final List<String> failures = new ArrayList<String>();

	static RecordingListener handIn() {
		RecordingListener listener = new RecordingListener();
		FsLocalSaveHelper.getInstance().setFsListener(listener);
		return listener;
	}

	@Override
	public void onPaySuccess() {
		successes++;
	}

	@Override
	public void onPayFailed(int payType, int code, String msg) {
		failures.add(payType + "," + code + "," + msg);
	}
}
