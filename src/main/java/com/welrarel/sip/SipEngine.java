package com.welrarel.sip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.auth.AuthManager;
import com.welrarel.dialer.AudioInterface;
import com.welrarel.listeners.AuthListener;
import com.welrarel.media.JitterListener;
import com.welrarel.listeners.PacketListener;
import com.welrarel.model.AccountInfo;
import com.welrarel.model.NetworkConfig;
import com.welrarel.platform.BroadcastActions;
import com.welrarel.platform.CallLock;
import com.welrarel.platform.JitterBuffer;
import com.welrarel.platform.NetworkInfoUtils;
import com.welrarel.platform.SipMessage;
import com.welrarel.transport.AbstractTransport;
import com.welrarel.transport.PacketSink;
import com.welrarel.transport.RotatingSocketSender;
import com.welrarel.transport.TcpTransport;
import com.welrarel.transport.UdpSession;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Random;

/**
 * The dialer's engine: auth through AuthManager, the VPN session, SIP registration, calls with
 * G.711 media, and text messages. It is the AuthListener, PacketSink and PacketListener of the
 * auth and transport code, and tells the screens everything by broadcasts.
 */
public class SipEngine implements AuthListener, PacketSink, PacketListener, JitterListener {

	/** The states sent as DIALER_STATE of STATE_CHANGE. */
	public enum DialerState implements Serializable {
		STATE_REGISTERED, STATE_CALL_END, STATE_FORBIDDEN, STATE_NO_NETWORK, STATE_UNREGISTERED,
		STATE_REGISTERING, STATE_RINGING, STATE_AUTHENTICATING, STATE_CONNECTING, STATE_NETWORK_ERROR
	}

	private final Context context;
	private final AuthManager authManager;
	private final CallLock callLock;
	private final Random random = new Random();
	private AbstractTransport transport;
	private UdpSession session;
	private AccountInfo account;
	private String host;
	private int port;
	private volatile boolean registered;
	private int cseq = 1;
	private final String regCallId = newId();
	private final String regTag = newId();
	private boolean regAuthTried;

	/** The call dialog: null when there is no call. */
	private String callId;
	private String callNumber;
	private String localFrom;
	private String remoteTo;
	private int callCseq;
	private boolean outgoing;
	private boolean established;
	private boolean callAuthTried;
	private SipMessage inviteIn;
	private String localTag;

	/** Media of the call. */
	private DatagramSocket rtpSocket;
	private JitterBuffer jitter;
	private AudioTrack track;
	private InetAddress rtpHost;
	private int rtpPort;

	public SipEngine(Context c) {
		this.context = c;
		this.authManager = new AuthManager(this, c);
		this.callLock = new CallLock(c);
	}

	public Context getContext() {
		return this.context;
	}

	public AbstractTransport getTransport() {
		return this.transport;
	}

	public boolean isRegistered() {
		return this.registered;
	}

	/** Starts registering: STATE_NO_NETWORK without a network, else authentication. */
	public void register(boolean force) {
		ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!NetworkInfoUtils.isNetworkConnected(cm)) {
			sendState(DialerState.STATE_NO_NETWORK);
			return;
		}
		sendState(DialerState.STATE_AUTHENTICATING);
		this.authManager.refresh(force);
	}

	@Override
	public void onAuthError(String msg) {
		Intent i = new Intent(BroadcastActions.AUTH_ERROR);
		i.putExtra(BroadcastActions.DIALER_STATE, msg);
		this.context.sendBroadcast(i);
		sendState(DialerState.STATE_UNREGISTERED);
	}

	@Override
	public void onAuthSuccess() {
		sendState(DialerState.STATE_CONNECTING);
		AccountInfo a = this.authManager.getAccountInfo();
		if (a == null) {
			sendState(DialerState.STATE_NETWORK_ERROR);
			return;
		}
		startSession(a);
	}

	/** Starts keep-alive, transport and session for the account, then sends REGISTER. */
	public void startSession(AccountInfo a) {
		stopSession();
		this.account = a;
		NetworkConfig cfg = a.getNetworkConfig();
		this.host = cfg.getHost();
		this.port = cfg.getCallPort();
		this.authManager.startSession(this);
		if (WelrarelApplication.useTcp) {
			this.transport = new TcpTransport(this, cfg.getSessionId(), cfg.getConnectionIndex(), cfg.getSendPort(), this.host);
		} else {
			this.transport = new RotatingSocketSender(this, cfg.getSessionId(), cfg.getConnectionIndex(), cfg.getSendPort());
		}
		this.session = new UdpSession(this, 0, false, a, this.callLock, this.transport);
		try {
			this.session.setKey(cfg.getEncryptionKey());
		} catch (Exception e) {
		}
		this.session.start();
		this.regAuthTried = false;
		sendState(DialerState.STATE_REGISTERING);
		send(buildRegister(null));
	}

	private void stopSession() {
		this.registered = false;
		if (this.session != null) {
			this.session.stop();
			this.session = null;
		}
		if (this.transport != null) {
			this.transport.shutdown();
			this.transport = null;
		}
	}

	/** Stops the call, session, transport and keep-alive. */
	public void shutdown() {
		stopMedia();
		this.callId = null;
		stopSession();
		this.authManager.endSession();
		this.authManager.clearListener();
	}

	/** Keeps the relay open during a call. */
	public void ping() {
		if (this.account != null) {
			this.account.getNetworkConfig().sendPing();
		}
	}

	// ---- SIP building

	private static String newId() {
		return Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
	}

	private String localIp() {
		String ip = this.session != null ? this.session.getLocalIp() : "";
		return ip == null || ip.isEmpty() ? "127.0.0.1" : ip;
	}

	private String user() {
		return AppSettings.getInstance().getUserName();
	}

	private String via() {
		return "Via: SIP/2.0/UDP " + localIp() + ":5060;branch=z9hG4bK" + newId() + ";rport\r\n";
	}

	/** A request of method to uri with the given dialog headers; body typed by ctype. */
	private byte[] request(String method, String uri, String from, String to, String cid, int seq,
			String auth, String ctype, String body) {
		StringBuilder b = new StringBuilder();
		b.append(method).append(' ').append(uri).append(" SIP/2.0\r\n").append(via());
		b.append("Max-Forwards: 70\r\nFrom: ").append(from).append("\r\nTo: ").append(to).append("\r\n");
		b.append("Call-ID: ").append(cid).append("\r\nCSeq: ").append(seq).append(' ').append(method).append("\r\n");
		b.append("Contact: <sip:").append(user()).append('@').append(localIp()).append(":5060>\r\n");
		if (auth != null) {
			b.append(auth);
		}
		b.append("User-Agent: WelrarelDialer\r\n");
		if (body != null) {
			b.append("Content-Type: ").append(ctype).append("\r\n");
		}
		b.append("Content-Length: ").append(body == null ? 0 : body.getBytes().length).append("\r\n\r\n");
		if (body != null) {
			b.append(body);
		}
		return b.toString().getBytes();
	}

	private byte[] buildRegister(String auth) {
		String me = "<sip:" + user() + "@" + this.host + ">";
		return request("REGISTER", "sip:" + this.host, me + ";tag=" + this.regTag, me, this.regCallId, this.cseq++,
				(auth == null ? "" : auth) + "Expires: 3600\r\n", null, null);
	}

	/** The Authorization (401) or Proxy-Authorization (407) header answering challenge r. */
	private String digest(SipMessage r, String method, String uri) {
		AppSettings s = AppSettings.getInstance();
		String realm = r.getHeader("REALM");
		String nonce = r.getHeader("NONCE");
		String ha1 = md5(s.getUserName() + ":" + realm + ":" + s.getPassword());
		String ha2 = md5(method + ":" + uri);
		String name = r.getStatusCode() == 407 ? "Proxy-Authorization" : "Authorization";
		return name + ": Digest username=\"" + s.getUserName() + "\",realm=\"" + realm + "\",nonce=\"" + nonce
				+ "\",uri=\"" + uri + "\",response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\",algorithm=MD5\r\n";
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", x & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String sdp() {
		String ip = localIp();
		int p = this.rtpSocket != null ? this.rtpSocket.getLocalPort() : 0;
		return "v=0\r\no=- " + p + " 1 IN IP4 " + ip + "\r\ns=call\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\nm=audio " + p
				+ " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=ptime:20\r\n";
	}

	/** A response to request r, with our tag on To when tag is given. */
	private byte[] response(SipMessage r, int code, String reason, String tag, String body) {
		String to = r.getHeader("To");
		if (tag != null && !to.contains("tag=")) {
			to = to + ";tag=" + tag;
		}
		StringBuilder b = new StringBuilder("SIP/2.0 ").append(code).append(' ').append(reason).append("\r\n");
		b.append("Via: ").append(r.getHeader("Via")).append("\r\nFrom: ").append(r.getHeader("From"));
		b.append("\r\nTo: ").append(to).append("\r\nCall-ID: ").append(r.getHeader("Call-ID"));
		b.append("\r\nCSeq: ").append(r.getHeader("CSeq")).append("\r\n");
		if (body != null) {
			b.append("Contact: <sip:").append(user()).append('@').append(localIp()).append(":5060>\r\n");
			b.append("Content-Type: application/sdp\r\n");
		}
		b.append("Content-Length: ").append(body == null ? 0 : body.getBytes().length).append("\r\n\r\n");
		if (body != null) {
			b.append(body);
		}
		return b.toString().getBytes();
	}

	private void send(byte[] data) {
		if (this.session != null && data != null) {
			this.session.connect(this.host, this.port, data);
		}
	}

	// ---- broadcasts

	private void sendState(DialerState s) {
		sendState(s, 0);
	}

	/** The code goes with the state; STATE_REGISTERED with 200 tells the call screen a call was answered. */
	private void sendState(DialerState s, int code) {
		Intent i = new Intent(BroadcastActions.STATE_CHANGE);
		i.putExtra(BroadcastActions.DIALER_STATE, s);
		i.putExtra(BroadcastActions.DIALER_ERROR_CODE, code);
		this.context.sendBroadcast(i);
	}

	private void sendError(String msg) {
		Intent i = new Intent(BroadcastActions.STATE_ERROR);
		i.putExtra(BroadcastActions.DIALER_ERROR_MSG, msg);
		this.context.sendBroadcast(i);
	}

	private void callEnded(String reason) {
		stopMedia();
		this.callId = null;
		this.inviteIn = null;
		this.established = false;
		sendState(DialerState.STATE_CALL_END);
		sendError(reason);
	}

	// ---- calls

	/** Calls number with an INVITE offering PCMU; without registration it ends at once. */
	public synchronized void makeCall(String number) {
		if (!this.registered || this.session == null) {
			sendError("Not registered");
			sendState(DialerState.STATE_CALL_END);
			return;
		}
		openMedia();
		this.callId = newId();
		this.localTag = newId();
		this.callNumber = number;
		this.outgoing = true;
		this.established = false;
		this.callAuthTried = false;
		this.localFrom = "<sip:" + user() + "@" + this.host + ">;tag=" + this.localTag;
		this.remoteTo = "<sip:" + number + "@" + this.host + ">";
		this.callCseq = this.cseq++;
		send(invite(null));
	}

	private byte[] invite(String auth) {
		return request("INVITE", "sip:" + this.callNumber + "@" + this.host, this.localFrom, this.remoteTo, this.callId,
				this.callCseq, auth, "application/sdp", sdp());
	}

	/** Hangs up: BYE when up, CANCEL while an outgoing call rings, 486 for an unanswered incoming one. */
	public synchronized void endCall() {
		if (this.callId == null) {
			return;
		}
		if (this.established) {
			send(request("BYE", "sip:" + this.callNumber + "@" + this.host, this.localFrom, this.remoteTo, this.callId,
					this.cseq++, null, null, null));
		} else if (this.outgoing) {
			send(request("CANCEL", "sip:" + this.callNumber + "@" + this.host, this.localFrom, this.remoteTo,
					this.callId, this.callCseq, null, null, null));
		} else if (this.inviteIn != null) {
			send(response(this.inviteIn, 486, "Busy Here", this.localTag, null));
		}
		callEnded("Call End");
	}

	/** Answers the ringing incoming call with 200 and starts the media. */
	public synchronized void answerCall() {
		if (this.inviteIn == null) {
			return;
		}
		openMedia();
		startMedia(this.inviteIn);
		send(response(this.inviteIn, 200, "OK", this.localTag, sdp()));
		this.established = true;
	}

	/** Declines the ringing incoming call with 486. */
	public synchronized void rejectCall() {
		if (this.inviteIn != null) {
			send(response(this.inviteIn, 486, "Busy Here", this.localTag, null));
			callEnded("Call Rejected");
		}
	}

	/** Sends body to the user to as a SIP MESSAGE. */
	public void sendMessage(String to, String body) {
		send(request("MESSAGE", "sip:" + to + "@" + this.host, "<sip:" + user() + "@" + this.host + ">;tag=" + newId(),
				"<sip:" + to + "@" + this.host + ">", newId(), this.cseq++, null, "text/plain", body));
	}

	// ---- media

	private void openMedia() {
		stopMedia();
		try {
			this.rtpSocket = new DatagramSocket();
		} catch (Exception e) {
			this.rtpSocket = null;
		}
	}

	/** Starts playing what arrives and sending the microphone to the peer's SDP address. */
	private void startMedia(SipMessage sdpMsg) {
		final DatagramSocket sock = this.rtpSocket;
		if (sock == null) {
			return;
		}
		try {
			this.rtpHost = InetAddress.getByName(sdpMsg.getHeader("rtp-send-ip"));
			this.rtpPort = Integer.parseInt(sdpMsg.getHeader("rtp-send-port"));
		} catch (Exception e) {
			return;
		}
		this.jitter = new JitterBuffer(this);
		int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 1280), AudioTrack.MODE_STREAM);
		this.track.play();
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				while (!sock.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						sock.receive(p);
						if (p.getLength() > 12) {
							byte[] payload = new byte[p.getLength() - 12];
							System.arraycopy(buf, 12, payload, 0, payload.length);
							handleBytes(payload, payload.length);
						}
					} catch (Exception e) {
					}
				}
			}
		}, "rtp in").start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMicrophone(sock);
			}
		}, "rtp out").start();
	}

	/** Reads 20 ms frames from the microphone, encodes them to PCMU and sends them as RTP. */
	private void sendMicrophone(DatagramSocket sock) {
		AudioRecord rec = null;
		try {
			int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200));
			rec.startRecording();
			short[] pcm = new short[160];
			int seq = this.random.nextInt(65535);
			long ts = 0;
			int ssrc = this.random.nextInt();
			while (!sock.isClosed()) {
				int n = rec.read(pcm, 0, pcm.length);
				if (n > 0) {
					short[] enc = AudioInterface.encodeG711(pcm, n);
					byte[] pkt = new byte[12 + enc.length];
					pkt[0] = (byte) 0x80;
					pkt[2] = (byte) (seq >> 8);
					pkt[3] = (byte) seq;
					for (int i = 0; i < 4; i++) {
						pkt[4 + i] = (byte) (ts >> (24 - 8 * i));
						pkt[8 + i] = (byte) (ssrc >> (24 - 8 * i));
					}
					for (int i = 0; i < enc.length; i++) {
						pkt[12 + i] = (byte) enc[i];
					}
					sock.send(new DatagramPacket(pkt, pkt.length, this.rtpHost, this.rtpPort));
					seq = (seq + 1) & 0xFFFF;
					ts += n;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
		} finally {
			if (rec != null) {
				rec.release();
			}
		}
	}

	private void stopMedia() {
		if (this.rtpSocket != null) {
			this.rtpSocket.close();
			this.rtpSocket = null;
		}
		if (this.track != null) {
			try {
				this.track.release();
			} catch (Exception e) {
			}
			this.track = null;
		}
	}

	/** Plays what the jitter buffer has gathered. */
	@Override
	public void onBufferReady() {
		AudioTrack t = this.track;
		byte[] pcm = this.jitter.pull();
		if (t != null) {
			t.write(pcm, 0, pcm.length);
		}
	}

	// ---- packets in

	@Override
	public void deliver(DatagramPacket packet) {
		try {
			if (this.session != null) {
				this.session.onPacket(packet);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public synchronized void handleResponse(SipMessage r) {
		int code = r.getStatusCode();
		String method = r.getHeader("cseq-method");
		if ("REGISTER".equals(method)) {
			if ((code == 401 || code == 407) && !this.regAuthTried) {
				this.regAuthTried = true;
				send(buildRegister(digest(r, "REGISTER", "sip:" + this.host)));
			} else if (code >= 200 && code < 300) {
				this.regAuthTried = false;
				this.registered = true;
				sendState(DialerState.STATE_REGISTERED);
			} else if (code == 403) {
				this.registered = false;
				sendState(DialerState.STATE_FORBIDDEN);
			} else if (code >= 300) {
				this.registered = false;
				sendState(DialerState.STATE_UNREGISTERED);
			}
		} else if ("INVITE".equals(method) && this.callId != null && this.callId.equals(r.getHeader("Call-ID"))) {
			if (code == 180 || code == 183) {
				sendState(DialerState.STATE_RINGING);
			} else if (code >= 200 && code < 300) {
				this.remoteTo = r.getHeader("To");
				send(request("ACK", "sip:" + this.callNumber + "@" + this.host, this.localFrom, this.remoteTo,
						this.callId, this.callCseq, null, null, null));
				if (!this.established) {
					this.established = true;
					startMedia(r);
					sendState(DialerState.STATE_REGISTERED, 200);
				}
			} else if ((code == 401 || code == 407) && !this.callAuthTried) {
				this.callAuthTried = true;
				ack(r);
				this.callCseq = this.cseq++;
				send(invite(digest(r, "INVITE", "sip:" + this.callNumber + "@" + this.host)));
			} else if (code >= 300) {
				ack(r);
				callEnded("Call Failed (" + code + ")");
			}
		}
	}

	private void ack(SipMessage r) {
		send(request("ACK", "sip:" + this.callNumber + "@" + this.host, this.localFrom, r.getHeader("To"), this.callId,
				this.callCseq, null, null, null));
	}

	@Override
	public synchronized void handleRequest(SipMessage r) {
		String method = r.getHeader("sip-msg");
		if ("INVITE".equals(method)) {
			if (this.callId != null && !this.callId.equals(r.getHeader("Call-ID"))) {
				send(response(r, 486, "Busy Here", newId(), null));
				return;
			}
			if (this.callId != null) {
				return;
			}
			this.inviteIn = r;
			this.callId = r.getHeader("Call-ID");
			this.localTag = newId();
			this.callNumber = r.getHeader("from-user");
			this.outgoing = false;
			this.established = false;
			this.localFrom = r.getHeader("To") + ";tag=" + this.localTag;
			this.remoteTo = r.getHeader("From");
			send(response(r, 180, "Ringing", this.localTag, null));
			Intent i = new Intent(BroadcastActions.INCOMING_CALL);
			i.putExtra("number", this.callNumber);
			i.putExtra("incoming", true);
			this.context.sendBroadcast(i);
		} else if ("BYE".equals(method) || "CANCEL".equals(method)) {
			send(response(r, 200, "OK", null, null));
			if (this.callId != null && this.callId.equals(r.getHeader("Call-ID"))) {
				if ("CANCEL".equals(method) && this.inviteIn != null) {
					send(response(this.inviteIn, 487, "Request Terminated", this.localTag, null));
				}
				callEnded("BYE".equals(method) ? "Call End" : "Call Cancelled");
			}
		} else if ("MESSAGE".equals(method)) {
			send(response(r, 200, "OK", newId(), null));
			String from = r.getHeader("from-user");
			Intent i = new Intent(BroadcastActions.MESSAGE_RECEIVED);
			i.putExtra(BroadcastActions.MESSAGE_BODY, r.getHeader("MSG_BODY"));
			i.putExtra(BroadcastActions.MESSAGE_SENDER, from);
			i.putExtra(BroadcastActions.MESSAGE_RECEIVER, from);
			this.context.sendBroadcast(i);
		} else if (!"ACK".equals(method)) {
			send(response(r, 200, "OK", null, null));
		}
	}

	@Override
	public void handleText(String s) {
	}

	/** RTP payload in: PCMU decoded into the jitter buffer. */
	@Override
	public void handleBytes(byte[] buf, int len) {
		JitterBuffer j = this.jitter;
		if (j == null) {
			return;
		}
		short[] codes = new short[len];
		for (int i = 0; i < len; i++) {
			codes[i] = (short) (buf[i] & 0xFF);
		}
		short[] pcm = AudioInterface.decodeG711(codes, len, 0);
		byte[] out = new byte[pcm.length * 2];
		for (int i = 0; i < pcm.length; i++) {
			out[2 * i] = (byte) pcm[i];
			out[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		j.push(out, System.currentTimeMillis());
	}

	@Override
	public void handleUdpBytes(byte[] buf, int len) {
	}

	/** A "Balance response" from the session: BALANCE_RESPONSE with its text. */
	@Override
	public void handleRaw(byte[] buf, int len) {
		Intent i = new Intent(BroadcastActions.BALANCE_RESPONSE);
		i.putExtra(BroadcastActions.BALANCE_DATA, new String(buf, 0, len));
		this.context.sendBroadcast(i);
	}
}
