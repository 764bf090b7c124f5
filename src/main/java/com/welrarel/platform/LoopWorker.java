package com.welrarel.platform;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue drained by runLoop() on the worker's own thread. Receive workers sleep until signal()
 * interrupts them; send workers wait() on themselves until wake() notifies them.
 */
public abstract class LoopWorker {
	protected volatile boolean stopped = false;
	private final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<Object>();
	private Thread thread;

	public abstract void runLoop();

	public final synchronized void start() {
		this.stopped = false;
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runLoop();
			}
		});
		this.thread.setDaemon(true);
		this.thread.start();
	}

	public final void stop() {
		this.stopped = true;
		signal();
		wake();
	}

	public final void enqueue(Object item) {
		this.queue.add(item);
	}

	public final int queueSize() {
		return this.queue.size();
	}

	public final Object poll() {
		return this.queue.poll();
	}

	/** Interrupts the worker's sleep. */
	public final void signal() {
		Thread t = this.thread;
		if (t != null) {
			t.interrupt();
		}
	}

	/** Notifies a worker waiting on its own monitor. */
	public final void wake() {
		synchronized (this) {
			notifyAll();
		}
	}
}
