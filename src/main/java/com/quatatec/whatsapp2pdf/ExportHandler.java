/*
 * Turns numeric status codes sent by loading and export threads into UI updates on the handler's
 * thread. Code 0 shows the loaded list, 1 relabels the progress dialog, and 4 opens the exported
 * file. Codes 2 and 3 report cancellation or failure, and 5 warns about the trial limit.
 */
package com.quatatec.whatsapp2pdf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ExportHandler extends Handler
{

	final SelectConversation activity;

	ExportHandler(SelectConversation activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{

		case 0:
			// The progress dialog may be absent, so each case that touches it checks for null
			// first.
			if (activity.progressDialog != null)
			{
				activity.progressDialog.dismiss();
			}
			activity.loadThread = null;
			activity.showConversations();
			break;
		case 1:
			if (activity.progressDialog != null)
			{
				activity.progressDialog.setMessage("Creating file...");
				activity.progressDialog.setTitle("Please wait...");
			}
			break;
		case 4:
			if (activity.progressDialog != null)
			{
				activity.progressDialog.dismiss();
			}
			// msg.obj carries the output path, which PdfExportTask sends with code 4.
			activity.openFile((String) msg.obj);
			ExportHelper.onFileExported(activity);
			break;
		case 2:
			Toast.makeText(activity, "History file creation cancelled.",
					Toast.LENGTH_LONG).show();
			if (activity.progressDialog != null)
			{
				activity.progressDialog.dismiss();
			}
			break;
		case 3:
			Toast.makeText(activity,
					"Failed to create file. " + msg.obj,
					Toast.LENGTH_LONG).show();
			if (activity.progressDialog != null)
			{
				activity.progressDialog.dismiss();
			}
			break;
		case 5:
			Toast.makeText(
					activity,
					"Conversation has more then 50 messages, to convert whole conversation please purchase.",
					Toast.LENGTH_LONG).show();
			break;
		}
	}
}
