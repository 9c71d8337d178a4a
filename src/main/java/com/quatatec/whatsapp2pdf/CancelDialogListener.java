/*
 * When the dialog it listens to is cancelled, stops the activity's loading and closes the
 * SelectConversation activity.
 */
package com.quatatec.whatsapp2pdf;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener
{
	final SelectConversation activity;

	CancelDialogListener(SelectConversation activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.stopLoading();
		activity.finish();

	}
}
