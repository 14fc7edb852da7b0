package com.lanbevex.mu;

/**
 * Messages sent to Unity. Unity tells them apart by ordinal, so the order is fixed.
 */
public enum MessageType {
	ON_LOGOUT,
	ON_CLICK_RETRY,
	ON_GET_PHONE_INFO,
	ON_CHANGE_NET_STATE
}
