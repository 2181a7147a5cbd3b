package com.android.inputmethod.latin.kkuirearch.wrapper;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Handler that can hold messages back while paused; subclasses put their work in processMessage.
 */
public abstract class PausableHandler extends Handler {

	public final Vector<Message> queuedMessages = new Vector<Message>();
	public boolean paused;

	@Override
	public final void handleMessage(Message msg) {
		if (paused) {
			// While paused, a copy of each message is queued instead of being processed.
			Message msgCopy = new Message();
			msgCopy.copyFrom(msg);
			queuedMessages.add(msgCopy);
		} else {
			processMessage();
		}
	}

	protected abstract void processMessage();
}
