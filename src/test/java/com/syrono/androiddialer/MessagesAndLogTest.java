package com.syrono.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrono.data.CallLogReader;
import com.syrono.fourgcall.R;
import com.syrono.model.ContactInfo;
import com.syrono.model.SmsMessage;
import com.syrono.utils.Methods;
import com.welrarel.log.CallLogEntry;
import com.welrarel.platform.BroadcastActions;
import com.welrarel.sip.ConversationManager;
import com.welrarel.sip.LocalBinder;
import com.welrarel.sip.SipService;
import com.welrarel.stubs.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndLogTest {

	/** The bound service, with a conversation manager that records what it is asked to send. */
	public static class MessageService extends SipService {
		final List<String> sent = new ArrayList<String>();
		final ConversationManager manager = new ConversationManager() {
			@Override
			public String getAccountId() {
				return "1000";
			}

			@Override
			public void sendMessage(String to, String body) {
				MessageService.this.sent.add(to + "|" + body);
			}
		};

		@Override
		public ConversationManager getConversationManager() {
			return this.manager;
		}
	}

	private Application app;
	private MessageService service;
	private CallLogReader reader;

	@Before
	public void setUp() {
		this.app = RuntimeEnvironment.getApplication();
		this.service = Robolectric.buildService(MessageService.class).get();
		shadowOf(this.app).setComponentNameAndServiceForBindService(
				new ComponentName(this.app, SipService.class), new LocalBinder(this.service));
		this.reader = new CallLogReader(this.app);
		ContactsStandIn.install();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CallLogEntry call(String name, String number, int type, String duration, long time) {
		CallLogEntry entry = new CallLogEntry();
		entry.setName(name);
		entry.setNumber(number);
		entry.setType(type);
		entry.setDuration(duration);
		entry.setTime(time);
		return entry;
	}

	private CallLogActivity openCallLog() throws InterruptedException {
		CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		activity.loadThread.join(5000);
		idle();
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void callLogShowsSavedCallsNewestFirst() throws Exception {
		this.reader.saveCall(call("Ann", "2001", CallLogEntry.TYPE_OUTGOING, "75000", 1000L));
		this.reader.saveCall(call("Bob", "2002", CallLogEntry.TYPE_MISSED, "0", 2000L));

		CallLogActivity activity = openCallLog();

		assertEquals(2, activity.getListView().getAdapter().getCount());
		View newest = activity.adapter.getView(0, null, activity.getListView());
		assertEquals("Bob", text(newest, R.id.log_name));
		assertEquals("Missed", text(newest, R.id.log_type));
		View older = activity.adapter.getView(1, null, activity.getListView());
		assertEquals("Ann", text(older, R.id.log_name));
		assertEquals("2001", text(older, R.id.log_number));
		assertEquals("Outgoing", text(older, R.id.log_type));
		assertEquals("01:15", text(older, R.id.log_duration));
	}

	@Test
	public void callLogEmptyShowsEmptyList() throws Exception {
		CallLogActivity activity = openCallLog();
		assertEquals(0, activity.adapter.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void incomingMessageShowsInOpenConversationOfItsContact() {
		Intent open = new Intent(this.app, ConversationActivity.class).putExtra("contact", "2001");
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		idle();
		assertEquals("1000", activity.accountId);
		assertEquals(0, activity.adapter.getCount());

		// The engine's broadcast: sender and receiver are both the remote user.
		this.app.sendBroadcast(new Intent(BroadcastActions.MESSAGE_RECEIVED)
				.putExtra(BroadcastActions.MESSAGE_BODY, "hello")
				.putExtra(BroadcastActions.MESSAGE_SENDER, "2001")
				.putExtra(BroadcastActions.MESSAGE_RECEIVER, "2001"));
		idle();
		assertEquals(1, activity.adapter.getCount());
		SmsMessage shown = activity.adapter.getItem(0);
		assertEquals("hello", shown.getBody());
		assertFalse(shown.isOutgoing());

		// Another contact's message is stored but does not enter this conversation.
		this.app.sendBroadcast(new Intent(BroadcastActions.MESSAGE_RECEIVED)
				.putExtra(BroadcastActions.MESSAGE_BODY, "other")
				.putExtra(BroadcastActions.MESSAGE_SENDER, "3003")
				.putExtra(BroadcastActions.MESSAGE_RECEIVER, "3003"));
		idle();
		assertEquals(1, activity.adapter.getCount());
		assertEquals(1, this.reader.loadMessages("3003").size());
	}

	@Test
	public void conversationSendBoxSendsAndShowsOwnMessage() {
		Intent open = new Intent(this.app, ConversationActivity.class).putExtra("contact", "2001");
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		idle();
		((EditText) activity.findViewById(R.id.message_text)).setText("hi there");
		activity.findViewById(R.id.message_send).performClick();
		idle();
		assertEquals("[2001|hi there]", this.service.sent.toString());
		assertEquals(1, activity.adapter.getCount());
		assertTrue(activity.adapter.getItem(0).isOutgoing());
		assertTrue(activity.adapter.rowText(activity.adapter.getItem(0)).toString().startsWith("Me: "));
	}

	private ReceiverDialog openReceiverDialog(String to, String body) {
		ReceiverDialog dialog = Robolectric.buildActivity(ReceiverDialog.class).setup().get();
		idle();
		((EditText) dialog.findViewById(R.id.receiver_number)).setText(to);
		((EditText) dialog.findViewById(R.id.receiver_text)).setText(body);
		dialog.findViewById(R.id.receiver_send).performClick();
		return dialog;
	}

	@Test
	public void receiverDialogWithEmptyReceiverSendsNothing() {
		ReceiverDialog dialog = openReceiverDialog("  ", "hello");
		assertEquals("Enter a receiver", ShadowToast.getTextOfLatestToast());
		assertTrue(this.service.sent.isEmpty());
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void receiverDialogSendsStoresAndOpensConversation() {
		ReceiverDialog dialog = openReceiverDialog("2001", "hello");
		assertEquals("[2001|hello]", this.service.sent.toString());
		List<SmsMessage> stored = this.reader.loadMessages("2001");
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isOutgoing());
		assertEquals("1000", stored.get(0).getSender());
		Intent next = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("contact"));
		assertTrue(dialog.isFinishing());
	}

	private static SmsMessage sms(String body, String receiver, long time, boolean outgoing) {
		SmsMessage sms = new SmsMessage();
		sms.setBody(body);
		sms.setSender(outgoing ? "1000" : receiver);
		sms.setReceiver(receiver);
		sms.setContentType("text/plain");
		sms.setTime(time);
		sms.setOutgoing(outgoing);
		return sms;
	}

	@Test
	public void saveMessageAndLoadKeepValuesAsParameters() {
		String contact = "20'01\"; DROP TABLE messages; --";
		this.reader.saveMessage(sms("second's", contact, 2000L, true));
		this.reader.saveMessage(sms("first", contact, 1000L, false));
		this.reader.saveMessage(sms("elsewhere", "3003", 1500L, false));

		List<SmsMessage> loaded = this.reader.loadMessages(contact);
		assertEquals(2, loaded.size());
		assertEquals("first", loaded.get(0).getBody());
		assertFalse(loaded.get(0).isOutgoing());
		assertEquals("second's", loaded.get(1).getBody());
		assertTrue(loaded.get(1).isOutgoing());
		assertEquals(contact, loaded.get(1).getReceiver());
		assertEquals(1, this.reader.loadMessages("3003").size());
	}

	@Test
	public void lookupContactFindsKnownAndNamesUnknown() {
		ContactsStandIn.addContact("Ann", "2001", 2);
		CallLogEntry known = Methods.lookupContact(this.app, "2001");
		assertEquals("Ann", known.getName());
		assertEquals("2", known.getNumberType());
		CallLogEntry unknown = Methods.lookupContact(this.app, "9999");
		assertEquals("Unknown", unknown.getName());
		assertEquals("-1", unknown.getNumberType());
		assertEquals("9999", unknown.getNumber());
	}

	@Test
	public void loadContactInfoFindsKnownAndDefaultsUnknown() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContactsStandIn.addContact("Ann", "2001", 2, png.toByteArray());
		ContactInfo known = Methods.loadContactInfo("2001", this.app, false);
		assertEquals("Ann", known.getName());
		assertTrue(known.hasPhoto());
		assertEquals(2, known.getPhoto().getWidth());
		ContactInfo unknown = Methods.loadContactInfo("9999", this.app, true);
		assertEquals("Unknown", unknown.getName());
		assertEquals("9999", unknown.getNumber());
		assertFalse(unknown.hasPhoto());
		assertTrue(unknown.getPhoto() != null);
		assertNull(Methods.loadContactInfo(null, this.app, true));
	}

	@Test
	public void formatDurationCases() {
		assertEquals("00:00", Methods.formatDuration("0").toString());
		assertEquals("00:59", Methods.formatDuration("59999").toString());
		assertEquals("01:15", Methods.formatDuration("75000").toString());
		assertEquals("01:00:00", Methods.formatDuration("3600000").toString());
		assertEquals("01:02:05", Methods.formatDuration("3725000").toString());
		try {
			Methods.formatDuration("1.5");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void colorTextColoursWholeText() {
		SpannableString s = Methods.colorText("Me: ", "#619145");
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0xFF619145, spans[0].getForegroundColor());
		assertEquals(0, s.getSpanStart(spans[0]));
		assertEquals(4, s.getSpanEnd(spans[0]));
		try {
			Methods.colorText("x", "green-ish");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
