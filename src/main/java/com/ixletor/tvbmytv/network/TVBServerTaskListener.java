package com.ixletor.tvbmytv.network;

import java.util.Map;

/**
 * Callbacks of one ServerTaskManager request, run on the main thread. json holds the parsed
 * response (objects as Map, arrays as ArrayList, numbers as Double) and is set before onSuccess
 * and onError are called.
 */
public abstract class TVBServerTaskListener {
	public Map json;

	public abstract void onStart();

	public abstract void onSuccess(String result);

	public abstract void onError(String result, String code, String msg);
}
