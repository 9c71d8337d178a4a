/*
 * Checks the conversation list with the sample backup, without it, and when loading is cancelled.
 * Rows and icons are read by building adapter views directly.
 */
package com.quatatec.whatsapp2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quatatec.whatsapptopdf.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: list the conversations, cancel loading */
@RunWith(RobolectricTestRunner.class)
public class ListConversationsTest
{
	/**
	 * Gives the resource id the icon drawable came from, which tells the default icon apart from a
	 * decoded avatar.
	 */
	private static int iconOf(SelectConversation activity, int position)
	{
		ImageView icon = (ImageView) activity.getListAdapter()
				.getView(position, null, activity.getListView())
				.findViewById(R.id.ivIcon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsConversationsLatestFirstWithCountAndAvatar() throws Exception
	{
		TestApp.installBackup();
		TestApp.storage("WhatsApp/Profile Pictures").mkdirs();
		try (FileOutputStream out = new FileOutputStream(
				TestApp.storage("WhatsApp/Profile Pictures/4915112345678.jpg")))
		{
			// An 8x8 JPEG is enough for decodeFile to return a bitmap.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SelectConversation activity = TestApp.start();

		assertFalse(activity.progressDialog.isShowing());
		assertEquals(2, activity.getListAdapter().getCount());
		// The label is the name, then the count in parentheses; Family comes first because the
		// list is sorted by message_table_id descending.
		assertEquals("Family (60)", TestApp.row(activity, 0));
		assertEquals("4915112345678 (8)", TestApp.row(activity, 1));
		// Family has no picture file and keeps the default icon, while the contact gets the JPEG
		// written above.
		assertEquals(R.drawable.icon, iconOf(activity, 0));
		assertNotEquals(R.drawable.icon, iconOf(activity, 1));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutBackupListsNothingAndSaysSo() throws Exception
	{
		SelectConversation activity = TestApp.start();

		assertEquals(0, activity.getListAdapter().getCount());
		assertEquals("No conversations found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheLoadingClosesTheScreen() throws Exception
	{
		// Only create() runs and nothing waits for loading, so the cancel can come while the
		// loader is still running.
		SelectConversation activity = Robolectric
				.buildActivity(SelectConversation.class).create().get();

		activity.progressDialog.cancel();
		TestApp.idle();

		// Cancelling must clear loadThread and finish the activity.
		assertNull(activity.loadThread);
		assertTrue(activity.isFinishing());
	}
}
