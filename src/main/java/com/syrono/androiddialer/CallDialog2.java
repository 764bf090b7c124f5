package com.syrono.androiddialer;

/**
 * The older call screen, kept only so that its CallDialog2* helpers compile: it is CallDialog3,
 * and its argument-less endCall() is the GSM off-hook end (code 103) its phone listener asks for.
 * Nothing opens it; the app opens CallDialog3.
 */
class CallDialog2 extends CallDialog3 {
	void endCall() {
		endCall(false, 103);
	}
}
