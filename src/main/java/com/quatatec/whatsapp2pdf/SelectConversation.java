/*
 * Lists the backup's conversations and exports the tapped one. onCreate shows a cancellable
 * progress dialog and starts a ConversationLoader thread. A tap asks for PDF or EPUB and stores
 * the choice in pdfFormat, and export then hands the messages to a PdfExportTask or EpubExportTask
 * together with the shared handler. openFile reads pdfFormat again to pick the MIME type.
 */
package com.quatatec.whatsapp2pdf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Vector;

/**
 * The app's one screen: lists the conversations and exports the one tapped
 */
public class SelectConversation extends ListActivity
{
	Vector conversations;
	ExportHandler handler;
	ProgressDialog progressDialog;
	Thread loadThread;
	boolean pdfFormat = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new ExportHandler(this);
		progressDialog = ProgressDialog.show(this, "Please wait...",
				"Loading conversations...", true, true,
				new CancelDialogListener(this));
		loadThread = new ConversationLoader(this);
		loadThread.start();
	}

	/**
	 * The null check makes repeated calls harmless.
	 */
	void stopLoading()
	{
		if (loadThread != null)
		{
			loadThread.interrupt();
			loadThread = null;
		}
	}

	void showConversations()
	{
		setListAdapter(new ConversationAdapter(this));
		// Null counts as empty, so the toast also shows when no list was assigned.
		if (conversations == null || conversations.isEmpty())
		{
			Toast.makeText(this, "No conversations found.", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id)
	{
		// position indexes conversations directly, so the adapter must list rows in the same
		// order.
		final ChatInfo conversation = (ChatInfo) conversations.get(position);
		new AlertDialog.Builder(this).setTitle("Export as")
				.setItems(new String[] { "PDF", "EPUB" },
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Item 0 is PDF and item 1 is EPUB; the choice stays in the field
								// for openFile.
								pdfFormat = which == 0;
								export(conversation);
							}
						}).show();
	}

	private void export(ChatInfo conversation)
	{
		Vector messages = ConversationReader.loadMessages(conversation);
		progressDialog = ProgressDialog.show(this, "Please wait...",
				"Reading messages...", true, true, new ExportCancelListener(this));
		handler.sendEmptyMessage(1);

		File folder = new File(Environment.getExternalStorageDirectory(),
				"WhatsApp2Pdf");
		// If a plain file already has the name WhatsApp2Pdf, no folder is made and writing fails
		// later, as ExportTest expects.
		folder.mkdirs();
		// E.g. the title Family with EPUB chosen gives WhatsApp2Pdf/Family.epub.
		String outputPath = new File(folder, conversation.title
				+ (pdfFormat ? ".pdf" : ".epub")).getPath();
		if (pdfFormat)
		{
			PdfExportTask.start(this, conversation, messages, outputPath, handler);
		}
		else
		{
			EpubExportTask.start(this, conversation, messages, outputPath, handler);
		}
	}

	void openFile(String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				pdfFormat ? "application/pdf" : "application/epub+zip");
		startActivity(intent);
	}
}
