/*
 * Feeds the conversation list held by SelectConversation into a list view, one chat_item row per
 * entry. Each row shows the ChatInfo title, its message count in brackets and its avatar or a
 * default icon. Rows are reused through a ConversationViewHolder stored as the view's tag.
 */
package com.quatatec.whatsapp2pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatatec.whatsapptopdf.R;

class ConversationAdapter extends BaseAdapter
{

	final SelectConversation activity;
	private LayoutInflater inflater;
	/**
	 * Fixed when the adapter is built, so a later change to activity.conversations is not
	 * reflected until a new adapter is made.
	 */
	int count = 0;

	ConversationAdapter(SelectConversation activity)
	{
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		count = activity.conversations == null ? 0 : activity.conversations
				.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ConversationViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.chat_item, null);
			holder = new ConversationViewHolder();
			holder.position = position;
			holder.iconView = convertView.findViewById(R.id.ivIcon);
			holder.nameView = convertView.findViewById(R.id.tvName);
			holder.countView = convertView
					.findViewById(R.id.tvCount);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ConversationViewHolder) convertView.getTag();
		}

		holder.position = position;
		holder.nameView.setText(((ChatInfo) activity.conversations.get(position)).title);
		holder.countView.setText(" ("
				+ ((ChatInfo) activity.conversations.get(position)).messageCount + ")");
		// Both branches set the image, so a recycled row never keeps the previous conversation's
		// avatar.
		if (((ChatInfo) activity.conversations.get(position)).avatar != null)
		{
			holder.iconView.setImageBitmap(((ChatInfo) activity.conversations
					.get(position)).avatar);
		}
		else
		{
			holder.iconView.setImageResource(R.drawable.icon);
		}

		return convertView;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int index)
	{
		return null;
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}
}
