package com.quatatec.whatsapp2pdf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: whether the full version was purchased
 */
class PrefsStore
{
	private static SharedPreferences prefs;

	static synchronized void init(Context context)
	{
		prefs = context.getSharedPreferences("WhatsApp2Pdf", Context.MODE_PRIVATE);
	}

	static boolean isTrial()
	{
		return prefs == null || !prefs.getBoolean("purchased", false);
	}
}
