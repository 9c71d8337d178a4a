package com.quatatec.whatsapp2pdf;

import android.graphics.Bitmap;

/**
 * One conversation of the backup
 */
class ChatInfo
{
	public String title;
	public String contactName;
	public int messageCount;
	public Bitmap avatar;
	public long lastMessage;
}
