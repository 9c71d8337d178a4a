/*
 * After an export, shows trial users a toast about the full version's whole-conversation export.
 */
package com.quatatec.whatsapp2pdf;

import android.widget.Toast;

class ExportHelper
{
	static void onFileExported(SelectConversation activity)
	{
		if (PrefsStore.isTrial())
		{
			Toast.makeText(activity,
					"Trial version: the full version exports whole conversations.",
					Toast.LENGTH_LONG).show();
		}
	}
}
