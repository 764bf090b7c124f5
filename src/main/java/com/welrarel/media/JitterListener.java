package com.welrarel.media;

public interface JitterListener {
	public void onBufferReady();
}
