// Stand-in for the redso androidbase list library (com.redso.androidbase.widget.list.ListEvent):
// the callback a row calls when one of its controls is tapped.
package com.redso.androidbase.widget.list;

import android.os.Bundle;
import android.view.View;

public interface ListEvent {

	void onRowBtnClick(View v, ListRow row, Bundle data);
}
