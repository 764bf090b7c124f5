package com.welrarel.platform;

import android.content.Context;
import android.os.PowerManager;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A partial wake lock (acquire/release) and a lock held around packet handling (lock/unlock).
 */
public final class CallLock {
	private final PowerManager.WakeLock wakeLock;
	private final ReentrantLock lock = new ReentrantLock();

	public CallLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dialer:keepalive");
		this.wakeLock.setReferenceCounted(false);
	}

	public final void acquire() {
		this.wakeLock.acquire();
	}

	public final void release() {
		if (this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}
	}

	public final void lock() {
		this.lock.lock();
	}

	public final void unlock() {
		if (this.lock.isHeldByCurrentThread()) {
			this.lock.unlock();
		}
	}
}
