package com.welrarel.listeners;

public interface AuthListener {
	public void onAuthSuccess();

	public void onAuthError(String message);
}
