package com.bridelor.core.pullup;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull-up messages: news from the app vendor, fetched from a list on the vendor's server and
 * shown once each as a notification. The list is XML:
 * <pre>
 * &lt;pullup&gt;
 *     &lt;message id="2015-01" nogold="true" title="..." text="..."/&gt;
 * &lt;/pullup&gt;
 * </pre>
 * id names the message (it is shown once per id); nogold="true" keeps it from users with GOLD.
 * A list that cannot be fetched or read shows nothing.
 */
public class PullUpManager {

	private static final String TAG = "PullUpManager";

	/**
	 * The ids of the messages shown, each a key set to true.
	 */
	private static final String PREFERENCES_NAME = "pullup";
	private static final String NOTIFICATION_TAG = "pullup";
	private static final String NOTIFICATION_CHANNEL_ID = "pullup";

	private static final int TIMEOUT_MS = 15000;

	private static final String XML_TAG_PULLUP = "pullup";
	private static final String XML_TAG_MESSAGE = "message";
	private static final String XML_ATTR_ID = "id";
	private static final String XML_ATTR_NOGOLD = "nogold";
	private static final String XML_ATTR_TITLE = "title";
	private static final String XML_ATTR_TEXT = "text";

	private final Context mContext;
	private int mNotificationIcon;

	public PullUpManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setNotificationIcon(int notificationIcon) {
		mNotificationIcon = notificationIcon;
	}

	/**
	 * Fetches the list at the URL off the main thread, then shows its new messages on the main
	 * thread.
	 * @param gold Is the user has GOLD: messages for users without it are skipped.
	 */
	public void request(final String url, final boolean gold) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Message> messages = fetch(url);
				if (messages != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							show(messages, gold);
						}
					});
				}
			}
		}, TAG).start();
	}

	// Fetch

	/**
	 * @return The messages, or null when the list cannot be fetched or read.
	 */
	private static List<Message> fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "No pull-up list at " + url + ": HTTP " + connection.getResponseCode());
				return null;
			}
			final InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "No pull-up list at " + url + ": " + e);
			return null;
		} catch (XmlPullParserException e) {
			Log.w(TAG, "Malformed pull-up list at " + url + ": " + e.getMessage());
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Reads the whole list, so that a list broken anywhere gives no messages at all.
	 */
	private static List<Message> parse(InputStream in) throws XmlPullParserException, IOException {
		final XmlPullParser parser = Xml.newPullParser();
		// The encoding comes from the XML declaration.
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, XML_TAG_PULLUP);

		final List<Message> messages = new ArrayList<Message>();
		for (int event = parser.next(); (event != XmlPullParser.END_TAG) || (parser.getDepth() > 1); event = parser.next()) {
			if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("The list is not closed");
			if ((event == XmlPullParser.START_TAG) && XML_TAG_MESSAGE.equals(parser.getName())) {
				messages.add(new Message(
						parser.getAttributeValue(null, XML_ATTR_ID),
						"true".equals(parser.getAttributeValue(null, XML_ATTR_NOGOLD)),
						parser.getAttributeValue(null, XML_ATTR_TITLE),
						parser.getAttributeValue(null, XML_ATTR_TEXT)));
			}
		}
		return messages;
	}

	// Show

	private void show(List<Message> messages, boolean gold) {
		final SharedPreferences shown = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final NotificationManager notificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		for (Message message : messages) {
			// A message without id could not be told apart from the next one, so it is never shown.
			if (TextUtils.isEmpty(message.mId) || shown.getBoolean(message.mId, false))
				continue;
			if (gold && message.mNoGold)
				continue;

			notificationManager.notify(NOTIFICATION_TAG, message.mId.hashCode(),
					buildNotification(notificationManager, message));
			shown.edit().putBoolean(message.mId, true).commit();
		}
	}

	private Notification buildNotification(NotificationManager notificationManager, Message message) {
		final CharSequence title = TextUtils.isEmpty(message.mTitle) ? getAppLabel() : message.mTitle;
		final PendingIntent contentIntent = getOpenAppIntent();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return buildNotificationOnChannel(notificationManager, title, message.mText, contentIntent);

		return new NotificationCompat.Builder(mContext)
				.setSmallIcon(mNotificationIcon)
				.setContentTitle(title)
				.setContentText(message.mText)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.getNotification();
	}

	/**
	 * Since Android 8 a notification shows only on a channel; the channel is named after the app.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private Notification buildNotificationOnChannel(NotificationManager notificationManager,
			CharSequence title, CharSequence text, PendingIntent contentIntent) {
		notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
				getAppLabel(), NotificationManager.IMPORTANCE_DEFAULT));

		return new Notification.Builder(mContext, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(mNotificationIcon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
	}

	/**
	 * A tap on the notification opens the app.
	 */
	private PendingIntent getOpenAppIntent() {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN).setPackage(mContext.getPackageName());
		final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;
		return PendingIntent.getActivity(mContext, 0, intent, flags);
	}

	private CharSequence getAppLabel() {
		return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
	}

	/**
	 * One message of the list.
	 */
	private static final class Message {
		final String mId;
		final boolean mNoGold;
		final String mTitle;
		final String mText;

		Message(String id, boolean noGold, String title, String text) {
			mId = id;
			mNoGold = noGold;
			mTitle = title;
			mText = text;
		}
	}
}
