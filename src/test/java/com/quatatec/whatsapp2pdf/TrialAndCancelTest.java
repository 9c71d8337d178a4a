/*
 * Tests the trial limit and cancelling an export, both on the Family group of 60 messages at row
 * 0. Trial state comes from the 'purchased' preference, so writing it through the activity's
 * shared preferences switches the same test to full mode.
 */
package com.quatatec.whatsapp2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: cancel an export; the trial limit of 50 messages */
@RunWith(RobolectricTestRunner.class)
public class TrialAndCancelTest
{
	private static final String LIMIT_TOAST = "Conversation has more then 50 messages, to convert whole conversation please purchase.";
	private static final String REMINDER_TOAST = "Trial version: the full version exports whole conversations.";
	private static final String LIMIT_LINE = "This PDF file have 50 messages of conversation.";

	private SelectConversation activity;

	@Before
	public void startWithSampleBackup() throws Exception
	{
		TestApp.installBackup();
		activity = TestApp.start();
	}

	/** Exports the group of 60 messages and gives how many of them the file holds */
	private int exportGroup(boolean pdf) throws Exception
	{
		// Clearing toasts first lets each export's toasts be checked on their own.
		ShadowToast.reset();
		TestApp.export(activity, 0, pdf);
		TestApp.viewed(activity);
		String text = TestApp.read(TestApp.storage("WhatsApp2Pdf/Family"
				+ (pdf ? ".pdf" : ".epub")));
		// The limit line appears exactly when in trial mode.
		assertEquals(!PrefsStore.isTrial(), !text.contains(LIMIT_LINE));
		// Counts occurrences via split: 50 matches give 51 pieces.
		return text.split("Family message ").length - 1;
	}

	@Test
	public void trialExportsFiftyMessagesAndPurchasedExportsAll() throws Exception
	{
		for (boolean pdf : new boolean[] { true, false })
		{
			assertEquals(50, exportGroup(pdf));
			// Trial mode shows both the limit toast and the reminder from ExportHelper.
			assertTrue(ShadowToast.showedToast(LIMIT_TOAST));
			assertTrue(ShadowToast.showedToast(REMINDER_TOAST));
		}

		activity.getSharedPreferences("WhatsApp2Pdf", Context.MODE_PRIVATE)
				.edit().putBoolean("purchased", true).commit();
		for (boolean pdf : new boolean[] { true, false })
		{
			assertEquals(60, exportGroup(pdf));
			// Purchased mode shows no toast at all.
			assertEquals(0, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void cancellingAnExportDeletesTheFileAndClosesTheScreen() throws Exception
	{
		for (boolean pdf : new boolean[] { true, false })
		{
			ShadowToast.reset();
			// A fresh screen is needed on each pass, since the cancel finishes the previous one.
			activity = TestApp.start();
			// the task waits at its start for PrefsStore until the export is cancelled
			synchronized (PrefsStore.class)
			{
				// The lock held here is the one the static synchronized PrefsStore.init takes.
				TestApp.export(activity, 0, pdf);
				activity.progressDialog.cancel();
				TestApp.idle();
			}
			// Waits until no export thread of either kind is alive, so the cancel has been fully
			// handled before the checks.
			TestApp.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(thread -> thread instanceof PdfExportTask
							|| thread instanceof EpubExportTask));
			TestApp.idle();

			assertEquals("History file creation cancelled.", ShadowToast.getTextOfLatestToast());
			// A cancelled export leaves no partial file behind.
			assertFalse(TestApp.storage("WhatsApp2Pdf/Family" + (pdf ? ".pdf" : ".epub")).exists());
			assertTrue(activity.isFinishing());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
