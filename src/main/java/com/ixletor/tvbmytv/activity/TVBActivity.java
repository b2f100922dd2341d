package com.ixletor.tvbmytv.activity;

import android.app.Activity;

/**
 * The plain activity type the push receivers keep as their current screen.
 */
public class TVBActivity extends Activity {
}
