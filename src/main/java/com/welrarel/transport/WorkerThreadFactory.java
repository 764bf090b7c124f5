package com.welrarel.transport;

import java.util.concurrent.ThreadFactory;

/**
 * Names the transport's worker threads and keeps them from holding the process open.
 */
final class WorkerThreadFactory implements ThreadFactory {
	private final AbstractTransport transport;
	private int count = 0;

	WorkerThreadFactory(AbstractTransport transport) {
		this.transport = transport;
	}

	@Override
	public final synchronized Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, this.transport.getClass().getSimpleName() + "-" + (++this.count));
		thread.setDaemon(true);
		return thread;
	}
}
