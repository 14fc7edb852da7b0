package com.lanbevex.mu;

/**
 * The calls that the game's scripts make on the SDK activity.
 */
public interface ISDK {
	void Init();

	void Login();

	void Exit();

	void Pay(String orderObj);

	void PopupDialog(String dialogStr);

	void ShieldPush(String shield);
}
