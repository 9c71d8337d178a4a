/*
 * Writes one conversation to a PDF with the com.lowagie library on a background thread and reports
 * to a Handler using the codes ExportHandler reads. A single static instance is kept: start()
 * cancels any running export before launching a new one, and cancel() flags and interrupts it.
 * writePdf() adds metadata, a header page, then one paragraph per message. run() posts 4 with the
 * path on success or 3 on an exception, while writePdf() itself posts 2 on cancellation and 5 at
 * the trial cap.
 */
package com.quatatec.whatsapp2pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.PdfWriter;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class PdfExportTask extends Thread
{
	/**
	 * The export currently running, or null; replaced by start() and cleared by cancel().
	 */
	private static PdfExportTask instance;

	private Context context;
	private ChatInfo conversation;
	private Vector messages;
	private String outputPath;
	private Handler handler;
	/**
	 * Volatile because cancel() writes it from another thread while writePdf() reads it between
	 * messages.
	 */
	private volatile boolean cancelled = false;

	private PdfExportTask()
	{

		// singleton
	}

	private static Font titleFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
	private static Font captionFont = new Font(Font.TIMES_ROMAN, 12, Font.NORMAL,
			CMYKColor.DARK_GRAY);
	private static Font dateFont = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
	private static Font sentTextFont = new Font(Font.TIMES_ROMAN, 10, Font.BOLD,
			new Color(205, 155, 155));

	private static Font sentTimeFont = new Font(Font.TIMES_ROMAN, 10,
			Font.ITALIC, new Color(205, 155, 155));

	private static Font receivedTextFont = new Font(Font.TIMES_ROMAN, 10,
			Font.BOLD, new Color(97, 131, 166));
	private static Font receivedTimeFont = new Font(Font.TIMES_ROMAN, 10,
			Font.ITALIC, new Color(97, 131, 166));

	/**
	 * Loads the message's bitmap, re-encodes it as JPEG at quality 100 and wraps the bytes in a
	 * PDF Image aligned like the message text. Any exception, a null bitmap included, is caught
	 * and gives null, which addMessage treats as no picture.
	 */
	private Image createImage(ChatMessage message, int alignment)
	{
		Image image = null;
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			Bitmap bitmap = message.loadBitmap();
			DebugLog.logError("is bitmap null", (bitmap == null) + "");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
			image = Image.getInstance(buffer.toByteArray());
			image.setAlignment(alignment);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Maps the message type code to the text shown in the PDF: 0 is the message text itself, 1 to
	 * 5 are media, contact or location labels, and any other code yields an empty string.
	 */
	private String formatMessageText(ChatMessage message)
	{
		String text = "";
		switch (message.type)
		{
		case 0:
			text = "" + message.text;
			break;
		case 1:
			text = "Image";
			break;
		case 2:
			text = message.isVoiceNote() ? "Voice Note File" : "Audio File";
			break;
		case 3:
			text = "Video";
			break;
		case 4:
			text = "Contact: " + message.contactName;
			break;
		case 5:
			text = "Latitude: " + message.latitude + ",Longitude: "
					+ message.longitude;
			break;
		}
		return text;
	}

	/**
	 * Sets the flag and interrupts the thread, then drops the reference so a later cancel() or
	 * start() does nothing to this task.
	 */
	public static void cancel()
	{
		if (instance != null)
		{
			instance.cancelled = true;
			instance.interrupt();
		}
		instance = null;
	}

	/**
	 * Any earlier export is cancelled first, then the new instance gets all its inputs before
	 * start() launches the thread, so run() sees them set.
	 */
	public static void start(Context context, ChatInfo conversation,
			Vector messages, String outputPath, Handler handler)
	{
		if (instance != null)
		{
			cancel();
		}
		instance = new PdfExportTask();
		instance.context = context;
		instance.conversation = conversation;
		instance.messages = messages;
		instance.outputPath = outputPath;
		instance.handler = handler;
		instance.start();
	}

	// setting the document info
	private void setDocumentInfo(Document document)
	{
		document.addTitle("" + conversation.title);
		document.addSubject("Message Conversation");
		document.addAuthor("WhatsApp2Pdf Convertor");
	}

	private void addMessage(Document document, ChatMessage message)
			throws DocumentException
	{
		Paragraph messageBlock;
		Paragraph timeBlock;
		int alignment;

		SimpleDateFormat format = new SimpleDateFormat("yyyy/dd/MM hh:mm:ss");
		String date = format.format(message.timestamp);
		// Direction 1 is laid out on the left with the sent fonts; every other value goes right
		// with the received fonts.
		if (message.direction == 1)
		{
			alignment = Paragraph.ALIGN_LEFT;
			messageBlock = new Paragraph(formatMessageText(message),
					sentTextFont);
			timeBlock = new Paragraph("Sent: " + date, sentTimeFont);
		}
		else
		{
			alignment = Paragraph.ALIGN_RIGHT;
			messageBlock = new Paragraph(formatMessageText(message),
					receivedTextFont);
			timeBlock = new Paragraph("Received: " + date, receivedTimeFont);
		}

		Paragraph entry = new Paragraph();
		entry.setAlignment(alignment);
		addSpacing(entry, 1);
		entry.add(messageBlock);

		// images, videos and locations carry a thumbnail
		if (message.type == 1
				|| message.type == 3
				|| message.type == 5)
		{

			Image img = createImage(message, alignment);

			if (img != null)
			{
				entry.add(img);
			}
		}
		entry.add(timeBlock);
		addSpacing(entry, 1);

		document.add(entry);
	}

	/**
	 * Adds the given number of single-space paragraphs as blank lines; zero or a negative count
	 * adds none.
	 */
	private void addSpacing(Paragraph paragraph, int lines)
	{
		for (int i = 0; i < lines; i++)
		{
			paragraph.add(new Paragraph(" "));
		}
	}

	private void writePdf() throws DocumentException, FileNotFoundException
	{
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(outputPath));
		document.open();

		setDocumentInfo(document);
		addHeader(document);
		int i = 0;
		for (ChatMessage m : (Vector<ChatMessage>) messages)
		{
			addMessage(document, m);
			// Cancellation is checked only after a message is added, so the message in progress is
			// still written.
			if (cancelled)
			{
				break;
			}
			i++;
			// i counts messages written, so in trial mode the loop stops right after the 50th, for
			// example after messages 0 to 49.
			if (PrefsStore.isTrial() && i >= 50)
			{
				handler.sendEmptyMessage(5);
				break;
			}
		}

		document.close();

		if (cancelled)
		{
			File partial = new File(outputPath);
			partial.delete();
			// run() returns early when cancelled, so code 4 is not posted after this 2.
			handler.sendEmptyMessage(2);

		}
	}

	 

	private void addHeader(Document document) throws DocumentException
	{
		Paragraph caption = new Paragraph();
		addSpacing(caption, 1);
		caption.add(new Paragraph("WhatsApp Conversation with "
				+ conversation.title + "(" + conversation.contactName + ")",
				titleFont));
		addSpacing(caption, 3);
		document.add(caption);

		if (conversation.avatar != null)
		{
			try
			{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				conversation.avatar.compress(Bitmap.CompressFormat.JPEG, 100,
						buffer);
				Image img = Image.getInstance(buffer.toByteArray());
				img.setAlignment(Image.MIDDLE);
				document.add(img);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		Paragraph textLine = new Paragraph();
		addSpacing(textLine, 1);
		textLine.add(new Paragraph("Conversation has "
				+ conversation.messageCount + " messages.", captionFont));
		// Matches the 50-message cap in writePdf, so the note appears only when the trial cap will
		// cut the conversation short.
		if (PrefsStore.isTrial() && conversation.messageCount > 50)
		{
			addSpacing(textLine, 1);
			textLine.add(new Paragraph(
					"This PDF file have 50 messages of conversation. Please purchase for whole conversation.",
					captionFont));
		}
		addSpacing(textLine, 3);
		textLine.add(new Paragraph("File generated by: WhatsApp2Pdf, "
				+ new java.util.Date(), dateFont));
		document.add(textLine);

		// The header stands alone on the first page; messages start on the next.
		document.newPage();
	}

	@Override
	public void run()
	{
		try
		{
			// Initialised before writePdf, which reads PrefsStore.isTrial().
			PrefsStore.init(context);			
			writePdf();
			if (cancelled) return;
			Message message = new Message();
			message.what = 4;
			message.obj = outputPath;
			handler.sendMessage(message);
		}
		catch (Exception e)
		{
			// Any failure, such as a FileOutputStream that cannot open the path, is sent as code 3
			// with the exception text, which ExportHandler shows in a toast.
			e.printStackTrace();
			Message message = new Message();
			message.what = 3;
			message.obj = e.toString();
			handler.sendMessage(message);
		}
	}
}
