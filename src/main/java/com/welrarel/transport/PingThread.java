package com.welrarel.transport;

final class PingThread extends Thread {
	final UdpSession owner;

	PingThread(UdpSession session) {
		super();
		this.owner = session;
	}

	public final void run() {

		this.owner.lock.lock();
		this.owner.remotePort2 = this.owner.currentPort;

		while (!this.owner.pingStopped) {
			if (System.currentTimeMillis()
					- this.owner.lastPingTime >= owner.pingInterval) {
				this.owner.lastPingTime = System.currentTimeMillis();
				int i = 0;

				if (this.owner.currentPort >= this.owner.remotePort2) {
					i = this.owner.currentPort - this.owner.remotePort2;
				} else {
					i = (this.owner.portEnd - this.owner.remotePort2)
							+ (this.owner.currentPort - this.owner.portStart);
				}

				if (i <= 8) {
					this.owner.settings.sendPing(); // Send vProxy Ping

					this.owner.settings.sendPing();

				}
			}

			try {
				Thread.sleep(this.owner.pingInterval);
			} catch (Exception el) {
			}
		}

		this.owner.lock.unlock();
	}
}
