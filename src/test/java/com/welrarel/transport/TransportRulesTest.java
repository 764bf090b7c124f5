package com.welrarel.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.listeners.PacketListener;
import com.welrarel.platform.CallLock;
import com.welrarel.platform.SipMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The transports' framing and rotation, and the session workers handing packets to the listener. */
@RunWith(RobolectricTestRunner.class)
public class TransportRulesTest {
	private final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
	private final PacketSink sink = new PacketSink() {
		@Override
		public void deliver(DatagramPacket packet) {
			got.add(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
		}
	};

	@After
	public void tearDown() {
		WelrarelApplication.portRotation = false;
	}

	@Test
	public void rotatingSenderHeaderAndPortRotation() throws Exception {
		WelrarelApplication.portRotation = true;
		RotatingSocketSender sender = new RotatingSocketSender(this.sink, 0x0102, 0x1234, 40000);
		int[] ports = new int[11];
		DatagramPacket first = null;
		for (int i = 0; i < 11; i++) {
			DatagramPacket p = new DatagramPacket(new byte[] { 1, 2, 3, 4, 5 }, 5, InetAddress.getByName("127.0.0.1"), 9);
			sender.send(p);
			ports[i] = p.getPort();
			if (i == 0) {
				first = p;
			}
		}
		// serverId 0x1234 and clientId 0x0102, each byte XORed with the first payload bytes
		assertArrayEquals(new byte[] { 0x12 ^ 1, 0x34 ^ 2, 0x01 ^ 3, 0x02 ^ 4, 1, 2, 3, 4, 5 }, first.getData());
		for (int i = 0; i < 10; i++) {
			assertEquals(sender.ports[i], ports[i]);
		}
		assertEquals("a new batch starts at ports[0] on a new socket", sender.ports[0], ports[10]);
		assertEquals(1, sender.currentIndex);
		sender.shutdown();
	}

	@Test
	public void tcpTransportFramesBothWays() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		TcpTransport tcp = new TcpTransport(this.sink, 0x0102, 0x1234, server.getLocalPort(), "127.0.0.1");
		Socket peer = server.accept();
		tcp.send(new DatagramPacket(new byte[] { 1, 2, 3, 4, 5 }, 5));
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] frame = new byte[11];
		in.readFully(frame);
		// length of payload + 4 header bytes, then the XORed ids, then the payload
		assertArrayEquals(new byte[] { 0, 9, 0x12 ^ 1, 0x34 ^ 2, 0x01 ^ 3, 0x02 ^ 4, 1, 2, 3, 4, 5 }, frame);

		OutputStream out = peer.getOutputStream();
		out.write(new byte[] { 0, 3, 7, 8, 9 });
		out.flush();
		assertArrayEquals(new byte[] { 7, 8, 9 }, (byte[]) this.got.poll(5, TimeUnit.SECONDS));
		tcp.shutdown();
		peer.close();
		server.close();
	}

	@Test
	public void sessionWorkersHandPacketsToTheListener() throws Exception {
		PacketListener listener = new PacketListener() {
			public void handleResponse(SipMessage r) { got.add("response " + r.getStatusCode()); }
			public void handleText(String s) { got.add("text " + s); }
			public void handleBytes(byte[] buf, int len) { got.add("bytes " + len); }
			public void handleRequest(SipMessage r) { got.add("request " + r.getHeader("sip-msg")); }
			public void handleUdpBytes(byte[] buf, int len) { }
			public void handleRaw(byte[] buf, int len) { }
		};
		SessionBase session = new SessionBase(listener, 0, false,
				new CallLock(RuntimeEnvironment.getApplication()), null);
		session.controlWorker.enqueue("BYE sip:1@h SIP/2.0\r\nCSeq: 2 BYE\r\n\r\n".getBytes());
		session.controlWorker.signal();
		assertEquals("request BYE", this.got.poll(5, TimeUnit.SECONDS));
		session.controlWorker.enqueue("SIP/2.0 200 OK\r\nCSeq: 1 REGISTER\r\n\r\n".getBytes());
		session.controlWorker.signal();
		assertEquals("response 200", this.got.poll(5, TimeUnit.SECONDS));
		session.controlWorker.enqueue("hello".getBytes());
		session.controlWorker.signal();
		assertEquals("text hello", this.got.poll(5, TimeUnit.SECONDS));
		session.mediaWorker.enqueue(new byte[172]);
		session.mediaWorker.signal();
		assertEquals("bytes 172", this.got.poll(5, TimeUnit.SECONDS));
		session.stop();
		assertTrue(this.got.isEmpty());
	}
}
