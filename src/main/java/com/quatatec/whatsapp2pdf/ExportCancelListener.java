/*
 * On cancel of the export dialog, stops loading, cancels whichever export task matches the
 * activity's pdfFormat flag, then closes the activity.
 */
package com.quatatec.whatsapp2pdf;

import android.content.DialogInterface;

class ExportCancelListener implements DialogInterface.OnCancelListener
{
	final SelectConversation activity;

	ExportCancelListener(SelectConversation activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.stopLoading();
		if (activity.pdfFormat)
		{
			PdfExportTask.cancel();
		}
		else
		{
			EpubExportTask.cancel();
		}

		activity.finish();
	}
}
