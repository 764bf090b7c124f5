package com.welrarel.transport;

import com.welrarel.dialer.AudioInterface;
import com.welrarel.platform.SipMessage;

final class SipReceiver extends Thread {

	final SessionBase owner;

	SipReceiver(SessionBase owner) {
		super();
		this.owner = owner;
	}

	public final void run() {
		byte[] arr;

		Thread.currentThread().setName("SipReceiverThread");
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		while (!this.owner.stopped) {
			try {
				arr = AudioInterface.receiveUdp(owner.nativeHandle);
					
				SipMessage r = new SipMessage(arr, arr.length);

				if (r.isRequest()) {
					this.owner.listener.handleRequest(r);
				}  else {

					if (r.isValid()) {
						this.owner.listener.handleResponse(r);

					} else {
						this.owner.listener.handleText(new String(arr, 0,
								arr.length));
					}
				}
			} catch (Exception ex) {
				continue;
			}
		}

		return;
	}
}
