// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.ContainerHolder: holds the
// loaded container; refresh() makes it available again, and the listener is told on the main thread.
package com.google.android.gms.tagmanager;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

	public interface ContainerAvailableListener {
		void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
	}

	Container container;
	Status status;
	ContainerAvailableListener listener;

	ContainerHolder(Container container, Status status) {
		this.container = container;
		this.status = status;
	}

	public Container getContainer() {
		return container;
	}

	public Status getStatus() {
		return status;
	}

	public void setContainerAvailableListener(ContainerAvailableListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && container != null) {
					Object version = container.contents.get("version");
					listener.onContainerAvailable(ContainerHolder.this, String.valueOf(version));
				}
			}
		});
	}
}
