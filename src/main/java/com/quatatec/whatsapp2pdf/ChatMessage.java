/*
 * Holds one message row from ConversationReader, with helpers for its origin code and raw image
 * bytes.
 */
package com.quatatec.whatsapp2pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One message of a conversation
 */
class ChatMessage
{
	public int type;
	public int direction;
	public String text;
	public long timestamp;
	public String contactName;
	public double latitude;
	public double longitude;
	public byte[] data;
	public long mediaId;
	public int origin;

	public boolean isVoiceNote()
	{
		return origin == 1;
	}

	/**
	 * Null without bytes; BitmapFactory also returns null for undecodable bytes.
	 */
	public Bitmap loadBitmap()
	{
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0,
				data.length);
	}
}
