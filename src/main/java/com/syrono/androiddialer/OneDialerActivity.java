package com.syrono.androiddialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syrono.data.CallLogReader;
import com.syrono.fourgcall.R;
import com.syrono.utils.ReceiverRegistrar;
import com.welrarel.log.CallLogEntry;
import com.welrarel.sip.AppSettings;
import com.welrarel.sip.LocalBinder;
import com.welrarel.sip.SipEngine;
import com.welrarel.sip.SipService;

/**
 * The dialer, the app's main screen (opened by SplashTimer). It binds SipService and asks it to
 * register, shows the registration status that STATE_CHANGE broadcasts bring (StateChangeTask),
 * the auth and state errors and the balance, walks a first run through the defaults, the
 * operator code and the account settings, and starts calls from its dial pad.
 */
public class OneDialerActivity extends Activity implements View.OnClickListener {
	/** Request code of the account settings screen; its pref_changed result re-registers. */
	static final int REQUEST_ACCOUNT = 5142;
	/** Delay before a registration is tried again after STATE_NO_NETWORK. */
	static final long RETRY_DELAY_MS = 10000L;

	private static final int MENU_ACCOUNT = 1;
	private static final int MENU_ADVANCED = 2;
	private static final int MENU_ABOUT = 3;
	private static final int MENU_CALL_LOG = 4;
	private static final int MENU_MESSAGES = 5;
	private static final int MENU_EXIT = 6;

	/** Whether the first run stores the default operator code "50175" instead of asking for one. */
	boolean useDefaultOperator = false;

	SharedPreferences prefs;
	AppSettings account;
	SipService dialerService;
	TextView errorText;
	TextView statusText;
	TextView regionText;
	TextView balanceText;
	View progressView;
	ProgressDialog progressDialog;
	AccountInfoView accountInfo;
	DialPad dialPad;
	CheckBox dontShowAgain;
	AlertDialog noNetworkDialog;
	boolean registered;
	boolean silent;
	SipEngine.DialerState currentState;
	/** Set while a GSM (dual path) call placed from here is running; CallLogStateListener logs it. */
	boolean callInProgress;
	String dialedNumber;
	LogSender logSender;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			if (OneDialerActivity.this.dialerService != null && !OneDialerActivity.this.registered
					&& !isFinishing()) {
				OneDialerActivity.this.dialerService.register(false);
			}
		}
	};
	private final ServiceConnection connection = new DialerConnection();
	private ReceiverRegistrar registrar;
	private BroadcastReceiver phoneStateReceiver;
	private boolean firstRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialer);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.statusText = (TextView) findViewById(R.id.dialer_status_text);
		this.errorText = (TextView) findViewById(R.id.dialer_error_text);
		this.regionText = (TextView) findViewById(R.id.dialer_region_text);
		this.balanceText = (TextView) findViewById(R.id.dialer_balance_text);
		this.progressView = findViewById(R.id.dialer_progress);
		this.accountInfo = new AccountInfoView((TextView) findViewById(R.id.dialer_account_name),
				(TextView) findViewById(R.id.dialer_account_detail));
		this.dialPad = new DialPad(this);
		((Button) findViewById(R.id.dialer_call_button)).setOnClickListener(this);
		this.logSender = new LogSender(getApplicationContext());
		refreshAccount();

		this.firstRun = this.prefs.getBoolean("first_run", true);
		this.registrar = new ReceiverRegistrar(this);
		this.phoneStateReceiver = new PhoneStateReceiver(this);
		// Kept for the activity's whole life: a GSM call runs while the dialer is paused.
		registerReceiver(this.phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		bindService(new Intent(this, SipService.class), this.connection, Context.BIND_AUTO_CREATE);

		if (this.firstRun) {
			new AlertDialog.Builder(this).setTitle(R.string.dialer_first_run_title)
					.setMessage(R.string.dialer_first_run_msg).setCancelable(false)
					.setPositiveButton(R.string.dialer_ok, new FirstRunClickListener(this)).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registrar.registerReceivers();
	}

	@Override
	protected void onPause() {
		this.registrar.unregisterReceivers();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		this.handler.removeCallbacks(this.retryTask);
		unregisterReceiver(this.phoneStateReceiver);
		unbindService(this.connection);
		this.dialerService = null;
		super.onDestroy();
	}

	/** Reads the stored account again and shows its user name; silent follows the silent mode pref. */
	void refreshAccount() {
		this.account = AccountPreference.createAccount(this);
		this.silent = AccountPreference.getBoolPref(this, R.string.silent_mode_key);
		this.accountInfo.setName(this.account.getUserName());
	}

	/** Asks for the operator code; NumberClickListener stores it and goes on to register. */
	void showOperatorDialog() {
		EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(R.string.dialer_operator_hint);
		new AlertDialog.Builder(this).setTitle(R.string.dialer_operator_title).setView(input)
				.setPositiveButton(R.string.dialer_ok, new NumberClickListener(this, input))
				.setNegativeButton(R.string.dialer_cancel, new CancelClickListener(this)).show();
	}

	/**
	 * Called on STATE_NO_NETWORK: offers the system settings (or closing the dialer) unless that
	 * dialog is already up, and tries the registration again after RETRY_DELAY_MS.
	 */
	void retryRegistration() {
		if (this.noNetworkDialog == null || !this.noNetworkDialog.isShowing()) {
			this.noNetworkDialog = new AlertDialog.Builder(this).setTitle(R.string.dialer_no_network_title)
					.setMessage(R.string.dialer_no_network_msg)
					.setPositiveButton(R.string.dialer_settings, new SettingsClickListener(this))
					.setNegativeButton(R.string.dialer_close, new CancelFinishClickListener(this)).show();
		}
		this.handler.removeCallbacks(this.retryTask);
		this.handler.postDelayed(this.retryTask, RETRY_DELAY_MS);
	}

	/**
	 * Called when a GSM call placed from here has ended: the call is over, and the registration is
	 * forced again since the call may have dropped the data connection. dialedNumber is kept: the
	 * caller logs it next.
	 */
	void resetEngine() {
		this.callInProgress = false;
		if (this.dialerService != null) {
			this.dialerService.register(true);
		}
	}

	public void updateBalance(String balance) {
		this.progressView.setVisibility(View.INVISIBLE);
		this.balanceText.setText(getString(R.string.dialer_balance, balance));
	}

	public void showAuthError(String message) {
		this.progressView.setVisibility(View.INVISIBLE);
		this.errorText.setText(message == null ? "" : message);
	}

	public void showStateError(String message) {
		this.progressView.setVisibility(View.INVISIBLE);
		this.errorText.setText(message == null ? "" : message);
	}

	/** Called by DialerStateReceiver, perhaps off the UI thread. */
	public void onDialerStateChanged(SipEngine.DialerState state) {
		runOnUiThread(new StateChangeTask(this, state));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACCOUNT && data != null
				&& data.getBooleanExtra(AccountPreference.EXTRA_PREF_CHANGED, false)) {
			refreshAccount();
			this.errorText.setText("");
			if (this.dialerService != null) {
				this.progressDialog = ProgressDialog.show(this, null, getString(R.string.dialer_registering), true, true);
				this.progressView.setVisibility(View.VISIBLE);
				this.dialerService.register(true);
			}
		}
	}

	/** The call button: a GSM call through the access number on dual path, else a VoIP call. */
	@Override
	public void onClick(View view) {
		String number = this.dialPad.getNumber();
		if (number.length() == 0) {
			return;
		}
		if (AccountPreference.getBoolPref(this, R.string.dual_path_key)) {
			String access = AccountPreference.getStringPref(this, R.string.access_num_key);
			String pin = AccountPreference.getStringPref(this, R.string.pin_key);
			this.callInProgress = true;
			this.dialedNumber = number;
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(access + pin + number))));
		} else {
			Intent intent = new Intent(this, CallDialog3.class);
			intent.putExtra("number", number);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ACCOUNT, Menu.NONE, R.string.dialer_menu_account);
		menu.add(Menu.NONE, MENU_ADVANCED, Menu.NONE, R.string.dialer_menu_advanced);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.dialer_menu_about);
		menu.add(Menu.NONE, MENU_CALL_LOG, Menu.NONE, R.string.dialer_menu_call_log);
		menu.add(Menu.NONE, MENU_MESSAGES, Menu.NONE, R.string.dialer_menu_messages);
		menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.dialer_menu_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ACCOUNT:
				startActivityForResult(new Intent(this, AccountPreference.class), REQUEST_ACCOUNT);
				return true;
			case MENU_ADVANCED:
				startActivity(new Intent(this, AccountPreferenceAdvance.class));
				return true;
			case MENU_ABOUT:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			case MENU_CALL_LOG:
				startActivity(new Intent(this, CallLogActivity.class));
				return true;
			case MENU_MESSAGES:
				startActivity(new Intent(this, ReceiverDialog.class));
				return true;
			case MENU_EXIT:
				exit();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Exit by the exit behaviour pref: "1" minimizes, "2" shuts the service down and closes, any
	 * other value (the default "0") asks first, with a "don't show again" box that stores "2".
	 */
	void exit() {
		String behaviour = this.prefs.getString(getString(R.string.exit_bhv_key), "0");
		if ("1".equals(behaviour)) {
			moveTaskToBack(true);
		} else if ("2".equals(behaviour)) {
			if (this.dialerService != null) {
				this.dialerService.shutdown();
			}
			finish();
		} else {
			this.dontShowAgain = new CheckBox(this);
			this.dontShowAgain.setText(R.string.dialer_dont_show_again);
			new AlertDialog.Builder(this).setTitle(R.string.dialer_exit_title)
					.setMessage(R.string.dialer_exit_msg).setView(this.dontShowAgain)
					.setPositiveButton(R.string.dialer_exit, new ExitClickListener(this))
					.setNegativeButton(R.string.dialer_cancel, new DismissClickListener(this)).show();
		}
	}

	/** Binds the dialer to SipService; after the first run it registers as soon as it connects. */
	private final class DialerConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (!(binder instanceof LocalBinder)) {
				return;
			}
			OneDialerActivity.this.dialerService = ((LocalBinder) binder).getService();
			if (OneDialerActivity.this.dialerService == null) {
				return;
			}
			if (!OneDialerActivity.this.firstRun && OneDialerActivity.this.account.hasOperatorCode()) {
				OneDialerActivity.this.progressView.setVisibility(View.VISIBLE);
				OneDialerActivity.this.dialerService.register(false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			OneDialerActivity.this.dialerService = null;
		}
	}

	/** Stores the dialer's finished GSM calls in the app's own call log. */
	static final class LogSender {
		private final Context context;

		LogSender(Context context) {
			this.context = context;
		}

		/** Saves the entry, stamped with the current time when it has none. */
		void send(CallLogEntry entry) {
			if (entry.getTime() == 0L) {
				entry.setTime(System.currentTimeMillis());
			}
			new CallLogReader(this.context).saveCall(entry);
		}
	}
}
