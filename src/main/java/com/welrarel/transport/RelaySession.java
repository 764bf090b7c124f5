package com.welrarel.transport;

import com.welrarel.listeners.PacketListener;
import com.welrarel.platform.ByteUtils;
import com.welrarel.platform.CallLock;

import java.net.DatagramPacket;
import java.util.Arrays;

public final class RelaySession extends SessionBase {

	public RelaySession(PacketListener listener, int socket_id,
			boolean use_dual, CallLock cl, AbstractTransport transport) {
		super(listener, socket_id, use_dual, cl, transport);
	}
	
	@Override
	public final void onPacket(DatagramPacket packet) {
		super.onPacket(packet);
		
		this.lock.lock();
		byte[] b = Arrays.copyOfRange(packet.getData(), 0, packet.getLength());
		
		if (b.length <= 16) {
			this.listener.handleUdpBytes(b, b.length);
			this.lock.unlock();
			return;
		} else {
			int current_length = b.length / 16 * 16;
			byte[] aligned = Arrays.copyOfRange(b, 0, current_length);
			
			byte[] decrypted = decrypt(aligned, aligned.length);
			
			if (decrypted == null || decrypted.length < 2) {
				this.lock.unlock();
				return;
			}
			
			char headerHigh = (char) decrypted[0];
			char headerLow = (char) decrypted[1];
	
			int header = (headerHigh & 0xFF) * 256 + (headerLow & 0xFF);
			int payloadLength = header & 0x0FFF;
			int end = Math.min(2 + payloadLength, decrypted.length);
			
	
			if (((header & 0xF000) >> 12) == 6) {
				
				if (current_length < b.length) {
					byte[] media = new byte[payloadLength];
					int i = 0;
					
					for (int x = 2; x < Math.min(decrypted.length, payloadLength); x++, i++) {
						media[i] = decrypted[x];
					}
					// Bytes past the last full cipher block are XOR-masked with the key
					for (int x = current_length; x < Math.min(payloadLength, b.length); x++, i++) {
						media[i] = (byte) (b[x] ^ xorKey[x
								% xorKey.length]);
					}
					
					
					mediaWorker.enqueue(media);
					
				} else {
					mediaWorker.enqueue(ByteUtils.copyRange(decrypted, 2, end));
				}
				
				mediaWorker.signal();
				
			} else if (((header & 0xF000) >> 12) == 1) {
				this.controlWorker.enqueue(ByteUtils.copyRange(decrypted, 2, end));
				this.controlWorker.signal();
			}  else if (((header & 0xF000) >> 12) == 8) {
				b = ByteUtils.copyRange(decrypted, 2, end);
				this.listener.handleRaw(b, b.length);
			}
			this.lock.unlock();
		}
	}
}
