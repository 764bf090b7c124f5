/*
 * Static helpers for the dialer: colouring text, looking up a contact or its photo by number,
 * showing and cancelling the ongoing call notification, converting bitmaps to and from Base64,
 * reading the app label and formatting a millisecond duration. The two notification methods share
 * the id 215, so a new status replaces the previous one and cancel removes it. Each method stands
 * alone, with no shared state.
 */
package com.syrono.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.widget.RemoteViews;

import com.syrono.fourgcall.R;
import com.syrono.fourgcall.SplashScreen;
import com.welrarel.auth.AuthResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

@SuppressLint("InlinedApi")
public class Methods {

	/**
	 * The span covers the whole string; Color.parseColor throws IllegalArgumentException for a
	 * colour string it cannot parse.
	 */
	public static SpannableString colorText(String text, String color) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), 0);
		return spannable;
	}

	/**
	 * Starts with the legacy Contacts phone-filter URI and a one-column projection, then uses
	 * reflection to switch to ContactsContract.PhoneLookup with name and type columns when that
	 * class exists. With no match it returns "Unknown" with type "-1"; only the first row is read.
	 */
	@SuppressWarnings("deprecation")
	public static com.welrarel.log.CallLogEntry lookupContact(Context context, String number) {
		String contactName = "Unknown";
		String contactType = "-1";
		String[] projection = new String[] { android.provider.Contacts.People.NAME };
		Uri lookUpUri = android.provider.Contacts.Phones.CONTENT_FILTER_URL;
		try {
			Class<?> phoneLookupClass = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			Field fieldUri = phoneLookupClass.getField("CONTENT_FILTER_URI");
			// Field.get ignores its argument for a static field, so passing lookUpUri only reads
			// the static CONTENT_FILTER_URI.
			lookUpUri = (Uri) (fieldUri.get(lookUpUri));
			projection = new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.TYPE };
		} catch (Exception e) {
		}
		Uri uri = Uri.withAppendedPath(lookUpUri, Uri.encode(number));
		ContentResolver contentResolver = context.getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, projection, null, null, null);
		if (contactLookup.moveToFirst()) {
			contactName = contactLookup.getString(0);
			contactType = contactLookup.getString(1);
		}
		contactLookup.close();
		com.welrarel.log.CallLogEntry contact = new com.welrarel.log.CallLogEntry();
		contact.setName(contactName);
		contact.setNumber(number);
		contact.setNumberType(contactType);
		return contact;
	}

	/**
	 * The title is "+" plus the caller id for the Connected, Incoming call and Missed call states,
	 * otherwise the account region, which stays empty if AuthResponse throws. The status text is
	 * the state with a leading space (" null" for a null state), green for Registered or
	 * Connected, red for Unregistered, else the layout's colour.
	 */
	public static void showCallNotification(Context ctx, String state, String callerId) {
		int notificationId = 215;
		RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.notification_layout);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(ctx, SplashScreen.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification opens SplashScreen with the same action and category a launcher
        // uses.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        String region = "";
        try {
        	region = AuthResponse.getInstance().getRegion();
		} catch (Exception e) {
		}
        String contentTitle;
        if (state != null && 
        		(state.equals("Connected") 
        				|| state.equals("Incoming call") 
        				|| state.equals("Missed call"))) {
			contentTitle = "+" + callerId;
		} else {
			contentTitle = region;
		}
        String contentText = " " + state;
		rv.setTextViewText(R.id.acc_text, contentTitle);
		rv.setTextViewText(R.id.status_text, contentText);
        if (state != null && (state.equals("Registered") 
        		|| state.equals("Connected"))) {
			rv.setTextColor(R.id.status_text, Color.parseColor("#619145"));
		} else if (state != null && state.equals("Unregistered")) {
			rv.setTextColor(R.id.status_text, Color.RED);
		}

		NotificationCompat.Builder builder =
		        new NotificationCompat.Builder(ctx)
		        .setSmallIcon(R.drawable.welrarel_icon);
		builder.setContentIntent(contentIntent);
		Notification notification = builder.getNotification();
		// The custom RemoteViews layout replaces the builder's standard content view.
		notification.contentView = rv;
		notificationManager.notify(notificationId, notification);
	}

	public static void cancelCallNotification(Context ctx) {
		int notificationId = 215;
		try {
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the same id as showCallNotification; any failure is swallowed, so cancelling
			// when nothing is shown is harmless.
			notificationManager.cancel(notificationId);
		} catch (Exception e) {
		}
	}

	/**
	 * Load ContactInfo (name and photo) for a phone number from the contacts
	 * database
	 */
	public static com.syrono.model.ContactInfo loadContactInfo(String number, Context context, boolean preferHighres) {
		// A null number returns null. Otherwise the first matching contact's id, name and photo
		// are used, and with no match, no photo stream or an undecodable photo the placeholder is
		// chosen: the caller drawable when preferHighres, else default_contact. The name falls
		// back to "Unknown".
		com.syrono.model.ContactInfo info = null;
		Uri personUri = null;
		long id = 0;
		String displayName = null;
		Bitmap photo = null;
		if (number != null) {
			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			info = new com.syrono.model.ContactInfo();
			ContentResolver resolver = context.getContentResolver();
			Cursor c = resolver.query(lookupUri, new String[] { ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c.moveToFirst()) {
				id = c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
				 personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
				displayName = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			} else {
				if(preferHighres){
					photo =  BitmapFactory.decodeResource(context.getResources(),R.drawable.caller);
				}else{
					photo =  BitmapFactory.decodeResource(context.getResources(),R.drawable.default_contact);
				}
			}

			if (personUri != null) {
				InputStream iStream = null;

				// The preferHighres overload exists from Ice Cream Sandwich on, so older devices
				// always get the thumbnail.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					iStream = ContactsContract.Contacts.openContactPhotoInputStream(
							resolver, personUri, preferHighres);
				else
					iStream = ContactsContract.Contacts.openContactPhotoInputStream(
							resolver, personUri);

				if (iStream != null) {
					// hasPhoto is marked as soon as a stream exists, even if decoding then yields
					// null and the placeholder replaces it.
					info.markHasPhoto();
					photo = BitmapFactory.decodeStream(iStream);
					try {
						iStream.close();
					} catch (IOException e) {
					}
				}
			
			}else{
				if(preferHighres){
					photo =  BitmapFactory.decodeResource(context.getResources(),R.drawable.caller);
				}else{
					photo =  BitmapFactory.decodeResource(context.getResources(),R.drawable.default_contact);
				}
			}
			
			if(photo==null){
				if(preferHighres){
					photo =  BitmapFactory.decodeResource(context.getResources(),R.drawable.caller);
				}else{
					photo =  BitmapFactory.decodeResource(context.getResources(),R.drawable.default_contact);
				}
			}
			
			if(displayName == null){			
				displayName = "Unknown";
			}
			
			info.setPhoto(photo);
			info.setName(displayName);
			info.setNumber(number);
			
			c.close();
		}
		return info;
	}

	/**
	 * Compresses at JPEG quality 100, so any transparency is lost; Base64.DEFAULT inserts line
	 * breaks into the output.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
	 * returns null when the bytes are not an image.
	 */
	public static Bitmap base64ToBitmap(String base64Image) {
		byte[] decodedByte = Base64.decode(base64Image, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	
	/**
	 * get application name
	 */
	public static String getAppName(Context context) {
		// Falls back to "(unknown)" when the package manager cannot find this package.
		final PackageManager pm = context.getApplicationContext().getPackageManager();
		ApplicationInfo ai;

		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}

		return (String) ( ai != null ? pm.getApplicationLabel(ai) : "(unknown)" );
	}

	
	/**
	 * Format Duration using ":" delimiter
	 */
	public static CharSequence formatDuration(String duration) {

		/* getting string value & parse it to double */
		long millis = Long.parseLong(duration);
		// The millisecond string is truncated to whole seconds. Hours appear only when above zero,
		// while minutes and seconds always appear as two digits: "3725000" gives 1 h, 2 min, 5 s,
		// shown as "01:02:05", and "59999" gives "00:59". A non-numeric string throws
		// NumberFormatException.
		double d = millis;
		d = d / 1000;
		/* converting duration to second for better calculation purpose */
		long seconds = (long) d;

		/* format numerals as two-digit string */
		DecimalFormat format = new DecimalFormat("00");

		int hours = (int) (seconds / 3600);
		// Minutes come from the seconds left after whole hours, e.g. 3725 minus 3600 leaves 125,
		// which gives 2.
		int minutes = (int) ((seconds - (hours * 60 * 60)) / 60);
		int remainingSeconds = (int) (seconds % 60);
		String timeText = "";

		if (hours > 0) {
			timeText += format.format(hours);
			timeText += ":";
		}
		if (minutes > 0) {
			timeText += format.format(minutes);
			timeText += ":";
		} else {
			timeText += "00:";
		}
		if (remainingSeconds == 0) {
			timeText += "00";
		} else {
			timeText += format.format(remainingSeconds);
		}

		return timeText;
	}

}
