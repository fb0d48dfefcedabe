/*
 * Static helpers for random numbers, time formatting, launching activities or intent actions, Java
 * serialization to Base64 strings, byte arrays and private files, and SDK-level and orientation
 * checks. The activity launchers chain: a class name resolves to a Class, and a Class becomes an
 * Intent. Each level catches any Throwable and returns false, logging only in debug mode through
 * the Application singleton. The serialization helpers likewise swallow their checked exceptions
 * and return null instead of throwing.
 */
package com.bridelor.core.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import com.bridelor.core.app.Application;
import com.bridelor.core.debug.DebugTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools
{
	/**
	 * Returns a value from 0 to lessWhan - 1 inclusive by rounding a scaled random double; for
	 * lessWhan 3, random()*2 lies in [0, 2) and rounds to 0, 1 or 2, while values of 1 or less
	 * give 0.
	 */
	public static int rand(int lessWhan)
	{
		int r = 0;
		if (lessWhan > 1)
		{
			r = (int) Math.round(Math.random() * (lessWhan - 1));
		}
		return r;
	}

	public static String formatDateTime(long time)
	{
		return SimpleDateFormat.getDateTimeInstance().format(new Date(time));
	}

	@SuppressLint("DefaultLocale")
	public static String formatTime(long time)
	{
		// Example: 3723000 ms is 3723 s, giving secs 3, mins 62 % 60 = 2 and hours 1, so
		// "01:02:03"; hours are not wrapped, so long spans can exceed two digits.
		long secs = (time / 1000) % 60;
		long mins = (time / 1000 / 60) % 60;
		long hours = time / 1000 / 60 / 60;
		return String.format("%02d:%02d:%02d", hours, mins, secs);
	}

	public static boolean startActivity(Context context, Intent intent)
	{
		boolean ok = false;
		try
		{
			context.startActivity(intent);
			ok = true;
		} catch (Throwable e)
		{
			// Application.getInstance() must already be set, because this catch path reads the
			// debug flag from it.
			if (Application.getInstance().isDebugMode())
				DebugTools.error("Start activity error");
		}
		return ok;
	}

	public static boolean startActivity(Context context, Class<?> activityClass)
	{
		boolean ok = false;
		try
		{
			Intent i = new Intent(context, activityClass);
			ok = startActivity(context, i);
		} catch (Throwable e)
		{
			if (Application.getInstance().isDebugMode())
				DebugTools.error("Start activity error");
		}
		return ok;
	}

	public static boolean startActivity(Context context, String activityClassName)
	{
		boolean ok = false;
		try
		{
			Class<?> activityClass = Class.forName(activityClassName);
			ok = startActivity(context, activityClass);
		} catch (Throwable e)
		{
			if (Application.getInstance().isDebugMode())
				DebugTools.error("Start activity error");
		}
		return ok;
	}

	private static final String	ACTION_EXECUTE_ACTIVITY_PREFIX	= "activity:";

	public static boolean executeAction(Context context, String action, String uri)
	{
		boolean ok = false;
		try
		{
			if (action.startsWith(ACTION_EXECUTE_ACTIVITY_PREFIX))
			{
				// With the activity: prefix, the rest is treated as a fully qualified class name
				// and the uri is ignored.
				ok = startActivity(context, action.substring(ACTION_EXECUTE_ACTIVITY_PREFIX.length()));
			} else
			{
				Intent i = new Intent(action);
				// A blank uri leaves the intent without data, so only the action is matched.
				if (StringUtils.isNonBlank(uri))
					i.setData(Uri.parse(uri));
				context.startActivity(i);
				ok = true;
			}
		} catch (Throwable e)
		{
			if (Application.getInstance().isDebugMode())
				DebugTools.error("Action executing error");
		}
		return ok;
	}

	public static boolean executeAction(Context context, String action)
	{
		Intent intent = new Intent();
		if (action.contains("|"))
		{
			// Alternating action|uri pairs; the first one that succeeds wins
			String[] v = action.split("\\|");
			// Rounds up so an unpaired trailing action still runs: "a|u1|b" splits into 3 parts
			// and count is 2, giving (a, u1) and (b, null); split drops trailing empty parts, so
			// "a|u|" yields one pair.
			int count = v.length / 2 + v.length % 2;
			for (int i = 0; i < count; i++)
			{
				final String act = v[i * 2];

				String uri;
				if (i * 2 + 1 < v.length)
				{
					uri = v[i * 2 + 1];
				} else
					uri = null;

				boolean ok = executeAction(context, act, uri);
				if (ok)
					return true;
			}
			return false;
		}
		// Without a separator, the whole string is a single action with no uri.
		return executeAction(context, action, null);
	}

	// Serialization

	public static <T> T serFromString(@SuppressWarnings("unused") Class<T> clazz, String s)
	{
		Object o = null;
		try
		{
			// IOException and ClassNotFoundException leave o null; clazz is never checked, so a
			// mismatched type fails only where the caller uses the result.
			byte[] data = Base64Coder.decode(s);

			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			o = ois.readObject();
			ois.close();
		} catch (ClassNotFoundException | IOException e)
		{
		}
		@SuppressWarnings("unchecked")
		T oo = (T) o;
		return oo;
	}

	public static String serToString(Serializable o)
	{
		String s = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.close();

			// Returns the stream bytes as Base64 text, the form serFromString reads back; null if
			// writing fails.
			s = new String(Base64Coder.encode(baos.toByteArray()));
		} catch (IOException e)
		{
		}

		return s;
	}

	public static <T> T serFromBytes(@SuppressWarnings("unused") Class<T> clazz, byte[] data)
	{
		Object o = null;
		try
		{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			o = ois.readObject();
			ois.close();
		} catch (ClassNotFoundException | IOException e)
		{
		}
		@SuppressWarnings("unchecked")
		T oo = (T) o;
		return oo;
	}

	public static byte[] serToBytes(Serializable o)
	{
		byte[] bs = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.close();

			// Raw bytes that serFromBytes reads back; null if the object cannot be written.
			bs = baos.toByteArray();
		} catch (IOException e)
		{
		}
		return bs;
	}

	public static <T> T serFromFile(@SuppressWarnings("unused") Class<T> clazz, Context context, String fileName)
	{
		Object o = null;
		try
		{
			// Returns null when the file is missing or unreadable.
			FileInputStream file = context.openFileInput(fileName);
			// The finally closes the file even when the ObjectInputStream constructor fails while
			// reading the stream header, which the try-with-resources alone would not cover.
			try (ObjectInputStream in = new ObjectInputStream(file))
			{
				o = in.readObject();
			} finally
			{
				file.close();
			}
		} catch (IOException | ClassNotFoundException e)
		{
		}

		@SuppressWarnings("unchecked")
		T oo = (T) o;
		return oo;
	}

	public static void serToFile(Serializable o, Context context, String fileName)
	{
		try
		{
			// MODE_PRIVATE replaces any existing file of this name; write failures are silently
			// ignored, so callers get no signal.
			FileOutputStream file = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try (ObjectOutputStream out = new ObjectOutputStream(file))
			{
				out.writeObject(o);
			} finally
			{
				file.close();
			}
		} catch (IOException e)
		{
		}
	}

	// Get SDK
	public static boolean isSDKEclair()
	{
		// Same checks as the instance methods in Application, usable without the singleton.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	public static boolean isSDKEclairMR1()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	public static boolean isSDKFroyo()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isSDKHoneycomb()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isSDKIceCreamSandwich()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isSDKJellyBean()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isSDKKitKat()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isOrientationPortrait(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isOrientationLandscape(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
