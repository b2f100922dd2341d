// Stand-in for Google Play services' com.google.android.gms.plus.PlusShare: builds the share intent
// for the Google+ app.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;

public class PlusShare {

	public static class Builder {

		Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity) {
			intent.setPackage("com.google.android.apps.plus");
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
