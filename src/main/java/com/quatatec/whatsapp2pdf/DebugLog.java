/*
 * Logs 'title: message' as an error under the WhatsApp2Pdf tag.
 */
package com.quatatec.whatsapp2pdf;

import android.util.Log;

class DebugLog
{
	static void logError(String title, String message)
	{
		Log.e("WhatsApp2Pdf", title + ": " + message);
	}
}
