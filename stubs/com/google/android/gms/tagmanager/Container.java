// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.Container: the container read
// from the app's raw resource, holding the function-call tag and macro callbacks the app registers.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {

	public interface FunctionCallTagCallback {
		void execute(String tagName, Map<String, Object> params);
	}

	public interface FunctionCallMacroCallback {
		Object getValue(String macroName, Map<String, Object> params);
	}

	String containerId;
	Map contents;
	Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<String, FunctionCallTagCallback>();
	Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<String, FunctionCallMacroCallback>();

	Container(String containerId, Map contents) {
		this.containerId = containerId;
		this.contents = contents;
	}

	public void registerFunctionCallTagCallback(String name, FunctionCallTagCallback callback) {
		tagCallbacks.put(name, callback);
	}

	public void unregisterFunctionCallTagCallback(String name) {
		tagCallbacks.remove(name);
	}

	public void registerFunctionCallMacroCallback(String name, FunctionCallMacroCallback callback) {
		macroCallbacks.put(name, callback);
	}

	public void unregisterFunctionCallMacroCallback(String name) {
		macroCallbacks.remove(name);
	}
}
