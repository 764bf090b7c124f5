package com.welrarel.platform;

import com.welrarel.media.JitterListener;

/**
 * Collects 16-bit PCM chunks up to 1280 bytes and signals the listener once 960 bytes are held or
 * a chunk would not fit.
 */
public final class JitterBuffer {
	private long lastTimestamp;
	private final int capacity = 1280;
	private int size;
	private byte[] buffer;
	private byte[] lastPayload;
	private JitterListener listener;

	public JitterBuffer(JitterListener listener) {
		this.listener = listener;
		this.buffer = new byte[1280];
		this.size = 0;
	}

	/**
	 * Scales the caller's array in place, and lastPayload keeps that same array.
	 */
	public final void push(byte[] data, long timestamp) {
		if(data==null) return;
		lastTimestamp = timestamp;

		int i;
		int sample;

		int dataLen = data.length;
		// boost 16-bit little-endian samples by 1.45, clamping near the limits
		for (i = 0; i < (dataLen-1); i+=2) {
			 // The low byte is masked and the high byte sign-extended, giving a signed sample; an
			 // odd trailing byte is left unchanged.
			 sample = ((data[i]&0xFF)) | ((data[i+1]<<8));

			// 22598.621 × 1.45 ≈ 32768, so larger samples are pinned to 32767 or -32767 instead of
			// wrapping.
			if (sample > 22598.621F) {
				data[i] = (byte)0xFF;
				data[i+1] = (byte)0x7F;
			} else if (sample < -22598.621F) {
				data[i] = 0x01;
				data[i+1] =  (byte)0x80;
			} else {
				// Example: 10000 becomes 14500.
				int tmp = (short)(int)(1.45 * sample);
				data[i] = (byte)(tmp & 0xFF);
				data[i+1] = (byte)(tmp >> 8);
			}
		}
		lastPayload = data;
		if (data.length + this.size <= capacity) {
			System.arraycopy(data, 0, buffer, size, data.length);
			this.size += data.length;
		} else {
			// A chunk that does not fit is dropped, and the listener is told so it can pull what
			// is already buffered.
			if (size != 0) {
				if (this.listener != null) {
					listener.onBufferReady();
				}
			}
		}
		if (this.size >= 960) {
			if (this.listener != null)
				listener.onBufferReady();
		}
	}

	/**
	 * Returns a copy of the buffered bytes and empties the buffer.
	 */
	public final byte[] pull() {
		byte[] bd = ByteUtils.copyRange(this.buffer, 0, this.size);
		this.size = 0;
		return bd;
	}

}
