package com.welrarel.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.welrarel.auth.AuthErrorCodes;
import com.welrarel.auth.AuthManager;
import com.welrarel.config.NetworkType;
import com.welrarel.model.AccountInfo;
import com.welrarel.model.LocalSessionInfo;
import com.welrarel.model.NetworkConfig;
import com.welrarel.platform.BroadcastActions;
import com.welrarel.sip.SipEngine.DialerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Registration from the bound service to the dialer's states, then the engine's SIP with a peer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SipEngineTest {
	private final List<Intent> got = new ArrayList<Intent>();
	private Application app;
	private SipEngine engine;
	private DatagramSocket peer;
	private InetAddress from;
	private int fromPort;

	@Before
	public void setUp() throws Exception {
		this.app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) this.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimOperator("42401");
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) this.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		IntentFilter f = new IntentFilter();
		for (String a : new String[] { BroadcastActions.STATE_CHANGE, BroadcastActions.AUTH_ERROR, BroadcastActions.STATE_ERROR,
				BroadcastActions.INCOMING_CALL, BroadcastActions.MESSAGE_RECEIVED }) {
			f.addAction(a);
		}
		this.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				SipEngineTest.this.got.add(i);
			}
		}, f, Context.RECEIVER_EXPORTED);
	}

	@After
	public void tearDown() {
		if (this.engine != null) {
			this.engine.shutdown();
		}
		if (this.peer != null) {
			this.peer.close();
		}
	}

	private void account(String code) {
		PreferenceManager.getDefaultSharedPreferences(this.app).edit().putString("operator_code", code)
				.putString("user_name", "1000").putString("password", "secret").commit();
	}

	/** Waits (idling the main looper) for a broadcast of action, or of that state. */
	private Intent await(String action, DialerState state) throws InterruptedException {
		for (int n = 0; n < 500; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i : this.got) {
				if (i.getAction().equals(action)
						&& (state == null || state == i.getSerializableExtra(BroadcastActions.DIALER_STATE))) {
					this.got.remove(i);
					return i;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + action + " " + state + " in " + this.got);
	}

	private SipService bindService() {
		SipService service = Robolectric.buildService(SipService.class).create().get();
		LocalBinder binder = (LocalBinder) service.onBind(new Intent(this.app, SipService.class));
		return binder.getService();
	}

	@Test
	public void refusedAccountGivesAuthErrorAndUnregistered() throws Exception {
		account("43210");
		// a device without telephony has no device id; the sign-in still gets the server's answer
		shadowOf((TelephonyManager) this.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		SipService service = bindService();
		service.onClientConnected();
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_AUTHENTICATING);
		assertEquals(AuthErrorCodes.getErrorMessage(AuthErrorCodes.getErrorCodeOf("expired")),
				await(BroadcastActions.AUTH_ERROR, null).getStringExtra(BroadcastActions.DIALER_STATE));
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_UNREGISTERED);
		service.shutdown();
	}

	@Test
	public void acceptedAccountEndsAtHiddenCipherAsNetworkError() throws Exception {
		account("50175");
		SipService service = bindService();
		service.onClientConnected();
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_CONNECTING);
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_NETWORK_ERROR);
		service.shutdown();
	}

	private void startEngine() throws Exception {
		account("50175");
		NetworkType.init(this.app);
		this.peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		this.peer.setSoTimeout(5000);
		NetworkConfig cfg = new NetworkConfig();
		cfg.setHost("127.0.0.1");
		cfg.setCallPort(this.peer.getLocalPort());
		cfg.setSendPort(41000);
		cfg.setSessionId(7);
		cfg.setEncryptionKey("0123456789abcdef".getBytes());
		this.engine = new SipEngine(this.app);
		this.engine.startSession(new AccountInfo(cfg, new LocalSessionInfo()));
	}

	private String receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
		this.peer.receive(p);
		this.from = p.getAddress();
		this.fromPort = p.getPort();
		return new String(p.getData(), 0, p.getLength());
	}

	private void reply(String text) throws Exception {
		byte[] b = text.getBytes();
		this.peer.send(new DatagramPacket(b, b.length, this.from, this.fromPort));
	}

	private static String header(String msg, String name) {
		for (String line : msg.split("\r\n")) {
			if (line.startsWith(name + ": ")) {
				return line;
			}
		}
		return "";
	}

	private static String answer(String req, int code, String extra) {
		return "SIP/2.0 " + code + " X\r\n" + header(req, "Via") + "\r\n" + header(req, "From") + "\r\n"
				+ header(req, "To") + ";tag=p1\r\n" + header(req, "Call-ID") + "\r\n" + header(req, "CSeq") + "\r\n"
				+ extra + "Content-Length: 0\r\n\r\n";
	}

	@Test
	public void registerAnswersDigestChallengeAndReportsResult() throws Exception {
		startEngine();
		String reg = receive();
		assertTrue(reg, reg.startsWith("REGISTER sip:127.0.0.1 SIP/2.0"));
		reply(answer(reg, 401, "WWW-Authenticate: Digest realm=\"welrarel\",nonce=\"n0nce\"\r\n"));
		String again = receive();
		String expected = SipEngine.md5(SipEngine.md5("1000:welrarel:secret") + ":n0nce:"
				+ SipEngine.md5("REGISTER:sip:127.0.0.1"));
		assertTrue(again, header(again, "Authorization").contains("response=\"" + expected + "\""));
		reply(answer(again, 200, ""));
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_REGISTERED);
		assertTrue(this.engine.isRegistered());
		reply(answer(again, 403, ""));
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_FORBIDDEN);
		// The keep-alive never registered its receiver (its cipher stays hidden); shutdown still ends it.
		this.engine.shutdown();
		assertNull(((AuthManager) ReflectionHelpers.getField(this.engine, "authManager")).getSession());
	}

	@Test
	public void incomingInviteAndMessageReachTheScreens() throws Exception {
		startEngine();
		receive();
		String common = "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bKa\r\nFrom: <sip:2000@127.0.0.1>;tag=r1\r\n"
				+ "To: <sip:1000@127.0.0.1>\r\n";
		reply("INVITE sip:1000@127.0.0.1 SIP/2.0\r\n" + common + "Call-ID: c1\r\nCSeq: 1 INVITE\r\n"
				+ "Content-Type: application/sdp\r\n\r\nc=IN IP4 127.0.0.1\r\nm=audio 40000 RTP/AVP 0\r\n");
		assertTrue(receive().startsWith("SIP/2.0 180 Ringing"));
		Intent call = await(BroadcastActions.INCOMING_CALL, null);
		assertEquals("2000", call.getStringExtra("number"));
		assertTrue(call.getBooleanExtra("incoming", false));
		reply("MESSAGE sip:1000@127.0.0.1 SIP/2.0\r\n" + common + "Call-ID: m1\r\nCSeq: 2 MESSAGE\r\n"
				+ "Content-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello");
		assertTrue(receive().startsWith("SIP/2.0 200 OK"));
		Intent msg = await(BroadcastActions.MESSAGE_RECEIVED, null);
		assertEquals("hello", msg.getStringExtra(BroadcastActions.MESSAGE_BODY));
		assertEquals("2000", msg.getStringExtra(BroadcastActions.MESSAGE_SENDER));
		assertEquals("2000", msg.getStringExtra(BroadcastActions.MESSAGE_RECEIVER));
	}

	@Test
	public void outgoingCallRingsIsAnsweredAndHungUp() throws Exception {
		startEngine();
		reply(answer(receive(), 200, ""));
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_REGISTERED);
		this.engine.makeCall("2000");
		String invite = receive();
		assertTrue(invite, invite.startsWith("INVITE sip:2000@127.0.0.1 SIP/2.0"));
		reply(answer(invite, 180, ""));
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_RINGING);
		reply(answer(invite, 200, "Content-Type: application/sdp\r\n").replace("Content-Length: 0\r\n\r\n",
				"\r\nc=IN IP4 127.0.0.1\r\nm=audio 40002 RTP/AVP 0\r\n"));
		assertTrue(receive().startsWith("ACK sip:2000@127.0.0.1"));
		assertEquals(200, await(BroadcastActions.STATE_CHANGE, DialerState.STATE_REGISTERED)
				.getIntExtra(BroadcastActions.DIALER_ERROR_CODE, 0));
		this.engine.endCall();
		assertTrue(receive().startsWith("BYE sip:2000@127.0.0.1"));
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_CALL_END);
	}

	@Test
	public void callWithoutRegistrationEndsAtOnce() throws Exception {
		this.engine = new SipEngine(this.app);
		this.engine.makeCall("2000");
		assertEquals("Not registered", await(BroadcastActions.STATE_ERROR, null)
				.getStringExtra(BroadcastActions.DIALER_ERROR_MSG));
		await(BroadcastActions.STATE_CHANGE, DialerState.STATE_CALL_END);
	}
}
