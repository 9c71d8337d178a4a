/*
 * Exports the sample backup's chat with 4915112345678 (row 1, 8 messages) under Robolectric and
 * checks the result. Each test installs the backup and starts the screen, then taps the row and
 * picks a format through TestApp. PDF output is checked by its extracted text and raw bytes, and
 * EPUB output by parsing the book.
 */
package com.quatatec.whatsapp2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 7: export a conversation to PDF or EPUB, and a failed export */
@RunWith(RobolectricTestRunner.class)
public class ExportTest
{
	private SelectConversation activity;

	@Before
	public void startWithSampleBackup() throws Exception
	{
		TestApp.installBackup();
		activity = TestApp.start();
	}

	@Test
	public void exportsEveryMessageTypeToPdfAndOpensIt() throws Exception
	{
		TestApp.export(activity, 1, true);
		Intent intent = TestApp.viewed(activity);

		File file = TestApp.storage("WhatsApp2Pdf/4915112345678.pdf");
		// The last progress message stays 'Creating file...' after the dialog closes.
		assertEquals("Creating file...", shadowOf(activity.progressDialog).getMessage());
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(file), intent.getData());
		assertEquals("application/pdf", intent.getType());
		String text = TestApp.read(file);
		// The header, raw special characters, both directions and each media kind must appear in
		// the extracted text.
		for (String expected : new String[] {
				"WhatsApp Conversation with", "4915112345678(4915112345678@s.whatsapp.net)",
				"Conversation has 8 messages.", "<dinner> & drinks?", "Sent: ",
				"Received: ", "Image", "Voice Note File", "Audio File", "Video",
				"Contact: Anna Schmidt", "Latitude: 52.520008,Longitude: 13.404954" })
		{
			assertTrue(expected, text.contains(expected));
		}
		// ISO-8859-1 maps each byte to one char, so the raw PDF bytes can be searched as a string.
		String pdf = new String(Files.readAllBytes(file.toPath()),
				StandardCharsets.ISO_8859_1);
		// split yields one more piece than there are matches: 3 image objects give 4 pieces, hence
		// length - 1.
		assertEquals("thumbnails of image, video and location", 3,
				pdf.split("/Subtype/Image").length - 1);
	}

	@Test
	public void exportsToEpubWithEscapedTextAndThumbnails() throws Exception
	{
		TestApp.export(activity, 1, false);
		Intent intent = TestApp.viewed(activity);

		File file = TestApp.storage("WhatsApp2Pdf/4915112345678.epub");
		assertEquals(Uri.fromFile(file), intent.getData());
		assertEquals("application/epub+zip", intent.getType());
		Book book = new EpubReader().readEpub(new FileInputStream(file));
		// Three thumbnail resources are expected, as the PDF test counts three images.
		for (String image : new String[] { "3.png", "7.png", "8.png" })
		{
			assertNotNull(image, book.getResources().getByHref(image));
		}
		assertNotNull(book.getResources().getByHref("mycss.css"));
		String page = TestApp.read(file);
		assertTrue(page.contains("href=\"mycss.css\""));
		// The EPUB page is markup, so < > & must appear as entities, unlike in the PDF text.
		assertTrue(page.contains("&lt;dinner&gt; &amp; drinks?"));
		assertTrue(page.contains("Voice Note File"));
		assertTrue(page.contains("Contact: Anna Schmidt"));
		assertTrue(page.endsWith("</div></body></html>"));
	}

	@Test
	public void aFileThatCannotBeWrittenIsReported() throws Exception
	{
		// A plain file named WhatsApp2Pdf blocks the folder, so opening the output throws
		// FileNotFoundException.
		TestApp.storage("WhatsApp2Pdf").createNewFile();

		TestApp.export(activity, 1, true);
		TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
				"Failed to create file. java.io.FileNotFoundException"));
		// A failed export opens no viewer.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
