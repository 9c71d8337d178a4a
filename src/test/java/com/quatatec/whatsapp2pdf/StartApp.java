package com.quatatec.whatsapp2pdf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric on the sample backup of stubs/ and prints its list */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		TestApp.installBackup();
		SelectConversation activity = TestApp.start();
		for (int i = 0; i < activity.getListAdapter().getCount(); i++)
		{
			System.out.println(TestApp.row(activity, i));
		}
	}
}
