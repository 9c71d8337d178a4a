/*
 * Shared test helpers: they build msgstore.db from stubs/msgstore.sql, start the screen, and read
 * list rows and exported files. waitFor sleeps and idles the main looper on each pass, so anything
 * queued on the main looper runs while the test waits. start and viewed rely on this.
 */
package com.quatatec.whatsapp2pdf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quatatec.whatsapptopdf.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: lays the sample backup of stubs/ and drives the screen as a user would
 */
class TestApp
{
	static File storage(String path)
	{
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	static void installBackup() throws Exception
	{
		File file = storage("WhatsApp/Databases/msgstore.db");
		// openOrCreateDatabase needs the Databases folder to exist.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		String script = new String(Files.readAllBytes(Paths.get("stubs/msgstore.sql")),
				StandardCharsets.UTF_8);
		// Splitting on ';' plus a newline gives one statement per execSQL call, so each statement
		// in the script must end that way.
		for (String statement : script.split(";\n"))
		{
			db.execSQL(statement);
		}
		db.close();
	}

	static SelectConversation start() throws Exception
	{
		SelectConversation activity = Robolectric
				.buildActivity(SelectConversation.class).setup().get();
		// setup() returns with the loader started, and waiting for loadThread to be null lets the
		// list fill before assertions.
		waitFor(() -> activity.loadThread == null);
		return activity;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(SelectConversation activity, int position)
	{
		View view = activity.getListAdapter().getView(position, null,
				activity.getListView());
		// Joins the name and count text, e.g. 'Family (60)'.
		return ((TextView) view.findViewById(R.id.tvName)).getText() + ""
				+ ((TextView) view.findViewById(R.id.tvCount)).getText();
	}

	/** Taps a row and picks PDF or EPUB */
	static void export(SelectConversation activity, int position, boolean pdf)
	{
		// position doubles as the row id; the format dialog then lists PDF at item 0 and EPUB at
		// item 1.
		activity.getListView().performItemClick(null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pdf ? 0 : 1);
	}

	/** Waits for the export to open its file in a viewer, and gives the intent */
	static Intent viewed(SelectConversation activity) throws Exception
	{
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// peek leaves the intent queued, so get returns that same one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The text of an exported PDF, or the page of an exported EPUB */
	static String read(File file) throws Exception
	{
		if (file.getName().endsWith(".epub"))
		{
			Book book = new EpubReader().readEpub(new FileInputStream(file));
			// Only the first content resource is read, which holds the exported page.
			return new String(book.getContents().get(0).getData(), "UTF-8");
		}
		PdfReader reader = new PdfReader(file.getPath());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		// Pages are numbered from 1, and a newline separates each page's text.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
		{
			text.append(extractor.getTextFromPage(page)).append('\n');
		}
		return text.toString();
	}

	static void waitFor(BooleanSupplier done) throws Exception
	{
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean())
		{
			// Fails after 30 seconds, e.g. if an export never opens a viewer.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			idle();
		}
	}
}
