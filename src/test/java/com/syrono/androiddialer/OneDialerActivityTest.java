package com.syrono.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.syrono.data.CallLogReader;
import com.syrono.fourgcall.R;
import com.welrarel.log.CallLogEntry;
import com.welrarel.platform.BroadcastActions;
import com.welrarel.sip.LocalBinder;
import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.sip.SipService;
import com.welrarel.stubs.ContactsStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OneDialerActivityTest {
	/** The bound service, recording the sign-ins the dialer starts. */
	static final class RecordingService extends SipService {
		final List<Boolean> registers = new ArrayList<>();
		boolean shutdown;

		@Override
		public void register(boolean force) {
			this.registers.add(force);
		}

		@Override
		public void shutdown() {
			this.shutdown = true;
		}
	}

	private Context context;
	private RecordingService service;

	@Before
	public void setUp() {
		this.context = RuntimeEnvironment.getApplication();
		this.service = Robolectric.buildService(RecordingService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(this.context, SipService.class), new LocalBinder(this.service));
	}

	private OneDialerActivity launch() {
		ActivityController<OneDialerActivity> controller = Robolectric.buildActivity(OneDialerActivity.class,
				new Intent(this.context, OneDialerActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private OneDialerActivity launchConfigured(String exitBehaviour) {
		PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("first_run", false)
				.putString(this.context.getString(R.string.operator_code_key), "50175")
				.putString(this.context.getString(R.string.user_name_key), "1000")
				.putString(this.context.getString(R.string.password_key), "secret")
				.putString(this.context.getString(R.string.exit_bhv_key), exitBehaviour).commit();
		return launch();
	}

	private void phoneState(int state) {
		shadowOf((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		this.context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunLeadsThroughOperatorCodeAndAccountToRegistration() {
		OneDialerActivity activity = launch();
		assertTrue(this.service.registers.isEmpty());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.prefs.getBoolean("first_run", true));

		AlertDialog operatorDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(operatorDialog).getView()).setText("50175");
		click(operatorDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("50175", AccountPreference.getStringPref(activity, R.string.operator_code_key));

		ShadowActivity shadow = shadowOf(activity);
		Intent settings = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AccountPreference.class.getName(), settings.getComponent().getClassName());
		shadow.receiveResult(settings, -1, new Intent().putExtra(AccountPreference.EXTRA_PREF_CHANGED, true));
		assertEquals(List.of(true), this.service.registers);
	}

	@Test
	public void configuredDialerRegistersOnConnect() {
		launchConfigured("0");
		assertEquals(List.of(false), this.service.registers);
	}

	@Test
	public void stateChangeTaskMapsStatesToTexts() {
		OneDialerActivity activity = launchConfigured("0");
		activity.silent = false;
		String[][] expected = { { "STATE_REGISTERING", "Registering." }, { "STATE_AUTHENTICATING", "Registering..." },
				{ "STATE_NETWORK_ERROR", "Network Error" }, { "STATE_UNREGISTERED", "Unregistered" },
				{ "STATE_REGISTERED", "Registered" } };
		for (String[] pair : expected) {
			new StateChangeTask(activity, DialerState.valueOf(pair[0])).run();
			assertEquals(pair[1], activity.statusText.getText().toString());
		}
		assertTrue(activity.registered);
		new StateChangeTask(activity, DialerState.STATE_FORBIDDEN).run();
		assertFalse(activity.registered);
		assertEquals("Incorrect user name or password", activity.errorText.getText().toString());
		// Silent mode leaves the status as it was while registering.
		activity.silent = true;
		new StateChangeTask(activity, DialerState.STATE_REGISTERING).run();
		assertEquals("Unregistered", activity.statusText.getText().toString());
		assertEquals("", activity.errorText.getText().toString());
		assertEquals(DialerState.STATE_REGISTERING, activity.currentState);
	}

	@Test
	public void noNetworkOffersSettingsAndRetries() {
		OneDialerActivity activity = launchConfigured("0");
		new StateChangeTask(activity, DialerState.STATE_NO_NETWORK).run();
		assertEquals("No Internet", activity.statusText.getText().toString());
		assertTrue(activity.noNetworkDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(OneDialerActivity.RETRY_DELAY_MS));
		assertEquals(List.of(false, false), this.service.registers);
		click(activity.noNetworkDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void shortOperatorCodeIsStoredAsZero() {
		OneDialerActivity activity = launchConfigured("0");
		String[][] cases = { { "123", "0" }, { "", "" }, { "12345", "12345" } };
		for (String[] pair : cases) {
			EditText input = new EditText(activity);
			input.setText(pair[0]);
			new NumberClickListener(activity, input).onClick(null, DialogInterface.BUTTON_POSITIVE);
			assertEquals(pair[1], AccountPreference.getStringPref(activity, R.string.operator_code_key));
		}
	}

	@Test
	public void exitDialogRemembersChoiceAndShutsDown() {
		OneDialerActivity activity = launchConfigured("0");
		activity.onBackPressed();
		activity.dontShowAgain.setChecked(true);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", AccountPreference.getStringPref(activity, R.string.exit_bhv_key));
		assertTrue(this.service.shutdown);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitBehaviourOneMinimizesAndTwoCloses() {
		OneDialerActivity minimized = launchConfigured("1");
		minimized.onBackPressed();
		assertFalse(minimized.isFinishing());
		assertFalse(this.service.shutdown);
		OneDialerActivity closed = launchConfigured("2");
		closed.onBackPressed();
		assertTrue(this.service.shutdown);
		assertTrue(closed.isFinishing());
	}

	@Test
	public void receiversDeliverBroadcastsToTheDialer() {
		OneDialerActivity activity = launchConfigured("0");
		this.context.sendBroadcast(new Intent(BroadcastActions.STATE_CHANGE)
				.putExtra(BroadcastActions.DIALER_STATE, DialerState.STATE_NETWORK_ERROR));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Network Error", activity.statusText.getText().toString());
		this.context.sendBroadcast(new Intent(BroadcastActions.AUTH_ERROR).putExtra(BroadcastActions.DIALER_STATE, "Account expired"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Account expired", activity.errorText.getText().toString());
		this.context.sendBroadcast(new Intent(BroadcastActions.STATE_ERROR).putExtra(BroadcastActions.DIALER_ERROR_MSG, "Server busy"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Server busy", activity.errorText.getText().toString());
		this.context.sendBroadcast(new Intent(BroadcastActions.BALANCE_RESPONSE).putExtra(BroadcastActions.BALANCE_DATA, "12.50"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Balance: 12.50", activity.balanceText.getText().toString());
	}

	@Test
	public void dualPathCallIsDialledThroughTheAccessNumberAndLogged() {
		OneDialerActivity activity = launchConfigured("0");
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.dual_path_key), true)
				.putString(activity.getString(R.string.access_num_key), "0800").putString(activity.getString(R.string.pin_key), "77").commit();
		activity.dialPad.numberField.setText("5551234");
		activity.findViewById(R.id.dialer_call_button).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0800775551234", call.getData().toString());
		assertTrue(activity.callInProgress);
		assertEquals("5551234", activity.dialedNumber);

		// The phone goes off hook and back to idle, each with its PHONE_STATE broadcast, and the
		// dialer's receiver listens again with its one listener: every call is logged once.
		ContactsStandIn.install();
		ContactsStandIn.addContact("Ann", "5551234", 2);
		ContactsStandIn.addCall("0800775551234", "", CallLog.Calls.OUTGOING_TYPE, 75, 1000L);
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener listener = shadowOf(tm).getListener();
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		assertSame(listener, shadowOf(tm).getListener());
		activity.findViewById(R.id.dialer_call_button).performClick();
		ContactsStandIn.addCall("0800775551234", "", CallLog.Calls.OUTGOING_TYPE, 30, 2000L);
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		List<CallLogEntry> calls = new CallLogReader(activity).loadCalls();
		assertEquals(2, calls.size());
		List<String> durations = new ArrayList<>();
		for (CallLogEntry entry : calls) {
			assertEquals("Ann", entry.getName());
			assertEquals(CallLogEntry.TYPE_OUTGOING, entry.getType());
			durations.add(entry.getDuration());
		}
		assertTrue(durations.containsAll(List.of("75000", "30000")));
		assertFalse(activity.callInProgress);
		assertTrue("the engine registers again", this.service.registers.contains(true));
	}
}
