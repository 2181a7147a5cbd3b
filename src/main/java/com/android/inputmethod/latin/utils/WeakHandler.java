package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

//
// Handler that holds its outer instance only through a weak reference, so it
// does not keep that instance alive.
//
public class WeakHandler<T> extends Handler {
	private final WeakReference<T> outerRef;

	public WeakHandler(T outerInstance) {
		// Binds to the looper of the calling thread.
		this(outerInstance, Looper.myLooper());
	}

	public WeakHandler(T outerInstance, Looper looper) {
		super(looper);
		// A null outer instance is rejected up front, so a null from getOuterInstance always means
		// it was collected.
		if (outerInstance == null) {
			throw new NullPointerException("outerInstance is null");
		}
		outerRef = new WeakReference<T>(outerInstance);
	}

	/**
	 * Returns null once the outer instance has been collected, so callers must check.
	 */
	public T getOuterInstance() {
		return outerRef.get();
	}
	
}
