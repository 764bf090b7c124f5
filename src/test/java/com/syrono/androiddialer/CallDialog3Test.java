package com.syrono.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.syrono.fourgcall.R;
import com.syrono.utils.IncommingBroadcastReceiver;
import com.welrarel.platform.BroadcastActions;
import com.welrarel.sip.LocalBinder;
import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.sip.SipService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The call screen from its launch, with the service bound as the screen binds it. */
@RunWith(RobolectricTestRunner.class)
public class CallDialog3Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<CallDialog3> controller;

	/** A service whose engine calls are counted; registered. Its hang-up broadcasts "Call End" as the engine's does. */
	public static class CountingService extends SipService {
		int makeCalls, endCalls, answers, rejects, pings;
		String dialed;
		@Override public boolean isRegistered() { return true; }
		@Override public void makeCall(String number) { this.makeCalls++; this.dialed = number; }
		@Override public void endCall() {
			this.endCalls++;
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BroadcastActions.STATE_ERROR)
					.putExtra(BroadcastActions.DIALER_ERROR_MSG, "Call End"));
		}
		@Override public void answerCall() { this.answers++; }
		@Override public void rejectCall() { this.rejects++; }
		@Override public void ping() { this.pings++; }
	}

	private CallDialog3 launch(SipService service, Intent intent) {
		shadowOf(this.app).setComponentNameAndServiceForBindService(
				new ComponentName(this.app, SipService.class), new LocalBinder(service));
		this.controller = Robolectric.buildActivity(CallDialog3.class, intent).setup();
		idle();
		return this.controller.get();
	}

	private CallDialog3 dial(SipService service) {
		return launch(service, new Intent(this.app, CallDialog3.class).putExtra("number", "5551234"));
	}

	private void state(DialerState s, int code) {
		this.app.sendBroadcast(new Intent(BroadcastActions.STATE_CHANGE)
				.putExtra(BroadcastActions.DIALER_STATE, s).putExtra(BroadcastActions.DIALER_ERROR_CODE, code));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String label(CallDialog3 a) {
		return a.statusLabel.getText().toString();
	}

	@After
	public void tearDown() {
		if (this.controller != null) {
			CallDialog3 a = this.controller.get();
			if (a.endThread != null) {
				a.endThread.interrupt();
			}
			this.controller.pause().stop().destroy();
			this.controller = null;
		}
	}

	@Test
	public void notRegisteredEndsAtOnceWithEngineErrorText() {
		SipService service = Robolectric.buildService(SipService.class).create().get();
		CallDialog3 a = dial(service);
		idle();
		assertTrue(a.started);
		assertTrue(a.ended);
		assertNotNull(a.endThread);
		String engineText = null;
		for (Intent i : shadowOf(this.app).getBroadcastIntents()) {
			if (BroadcastActions.STATE_ERROR.equals(i.getAction())) {
				engineText = i.getStringExtra(BroadcastActions.DIALER_ERROR_MSG);
			}
		}
		assertNotNull("engine sends its error text", engineText);
		assertEquals(engineText, label(a));
	}

	@Test
	public void outgoingCallStatesPingAndCallEndClosing() throws Exception {
		CountingService service = new CountingService();
		CallDialog3 a = dial(service);
		assertEquals(1, service.makeCalls);
		assertEquals("5551234", service.dialed);
		assertEquals("Calling...", label(a));

		state(DialerState.STATE_CONNECTING, 0);
		assertEquals("Connecting...", label(a));
		state(DialerState.STATE_RINGING, 180);
		assertEquals("Ringing", label(a));
		state(DialerState.STATE_REGISTERING, 0);
		assertEquals("Ringing", label(a));
		state(DialerState.STATE_REGISTERED, CallDialog3.CODE_CALL_UP);
		assertEquals("Connected", label(a));
		assertTrue(a.endOnOffHook);
		// Turning the phone keeps the call and the screen.
		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = turned.screenHeightDp + 1;
		this.controller.configurationChange(turned);
		idle();
		assertEquals(a, this.controller.get());
		assertEquals("Connected", label(a));
		assertEquals(1, service.makeCalls);
		assertEquals(0, service.endCalls);
		for (int i = 0; i < 30 && service.pings == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("the ping thread pings while the call is up", service.pings > 0);

		// The far side ends it: the engine's STATE_CALL_END, then its reason.
		state(DialerState.STATE_CALL_END, 0);
		assertTrue(a.ended);
		assertEquals("the engine already ended it", 0, service.endCalls);
		this.app.sendBroadcast(new Intent(BroadcastActions.STATE_ERROR).putExtra(BroadcastActions.DIALER_ERROR_MSG, "Call Failed (486)"));
		idle();
		a.pingThread.join(300);
		assertFalse("the ping thread stops on interrupt", a.pingThread.isAlive());
		assertEquals("Call Failed (486)", label(a));

		a.endThread.join(3000);
		idle();
		assertEquals("Call End", label(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void endCodes() {
		CountingService service = new CountingService();
		CallDialog3 a = dial(service);
		new CallLimitToastRunnable(a).run();
		idle();
		assertEquals("Call limit exceed", ShadowToast.getTextOfLatestToast());
		assertEquals("Call limit exceed", label(a));
		assertEquals(1, service.endCalls);
		tearDown();

		service = new CountingService();
		a = dial(service);
		state(DialerState.STATE_NETWORK_ERROR, 0);
		assertTrue(a.ended);
		assertEquals("Network Error, try again", label(a));
		assertEquals(1, service.endCalls);
		tearDown();

		// A GSM call going off-hook during the call ends it through the PHONE_STATE receiver.
		service = new CountingService();
		a = dial(service);
		this.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		TelephonyManager tm = (TelephonyManager) this.app.getSystemService(Context.TELEPHONY_SERVICE);
		Object listener = shadowOf(tm).getListener();
		this.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertSame(listener, shadowOf(tm).getListener());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertTrue(a.ended);
		assertEquals("GSM call", label(a));
		assertEquals(1, service.endCalls);
	}

	@Test
	public void incomingBroadcastOpensRingingScreen_answerAndDecline() throws Exception {
		new IncommingBroadcastReceiver().onReceive(this.app, new Intent(BroadcastActions.INCOMING_CALL)
				.putExtra("number", "2001").putExtra("incoming", true));
		Intent opened = shadowOf(this.app).getNextStartedActivity();
		assertEquals(CallDialog3.class.getName(), opened.getComponent().getClassName());

		CountingService service = new CountingService();
		CallDialog3 a = launch(service, opened);
		assertEquals("Incoming call", label(a));
		assertEquals(0, service.makeCalls);
		assertEquals(View.VISIBLE, a.findViewById(R.id.call_incoming_buttons).getVisibility());
		Thread vibrate = a.vibrateThread;
		assertTrue(vibrate.isAlive());
		a.findViewById(R.id.call_answer).performClick();
		assertEquals(1, service.answers);
		assertEquals("Connected", label(a));
		vibrate.join(300);
		assertFalse("the vibrate thread stops on interrupt", vibrate.isAlive());
		tearDown();

		service = new CountingService();
		a = launch(service, opened);
		a.findViewById(R.id.call_decline).performClick();
		assertEquals(1, service.rejects);
		assertTrue(a.ended);
		assertEquals(0, service.endCalls);
		a.vibrateThread.join(300);
		assertFalse(a.vibrateThread.isAlive());
	}
}
