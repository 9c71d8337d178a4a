package com.quatatec.whatsapp2pdf;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches item views for faster access
 */
class ConversationViewHolder
{
	public int position;
	public ImageView iconView;
	public TextView nameView;
	public TextView countView;
}
