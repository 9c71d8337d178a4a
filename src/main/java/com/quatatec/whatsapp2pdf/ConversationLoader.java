/*
 * Reads conversations on a background thread, stores them on the activity, then signals completion
 * with handler message 0.
 */
package com.quatatec.whatsapp2pdf;

class ConversationLoader extends Thread
{

	final SelectConversation activity;

	ConversationLoader(SelectConversation activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.conversations = ConversationReader.loadConversations(activity);
		activity.handler.sendEmptyMessage(0);
	}
}
