package com.ixletor.tvbmytv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.*;
import com.ixletor.tvbmytv.fragment.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZzProgrammeScratch {
	@BeforeClass public static void s() { ContentServer.start(); }

	static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
	static String screen(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		StringBuilder sb = new StringBuilder(); texts(root, sb); return sb.toString();
	}
	static Fragment frag(Activity a) { return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container_home); }

	@Test public void detail() throws Exception {
		for (String id : new String[]{"1001", "1002", "1006"}) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), ProgrammeDetailActivity.class).putExtra("targetId", id);
			Activity a = Robolectric.buildActivity(ProgrammeDetailActivity.class, i).setup().get();
			run(4000);
			ProgrammeDetailFragment f = (ProgrammeDetailFragment) frag(a);
			System.out.println("DETAIL " + id + " rows=" + f.rows);
			System.out.println("SCREEN " + screen(a));
			f.onConfigurationChanged(new Configuration());
			run(500);
			System.out.println("ROT rows=" + f.rows.size());
			f.reload();
			run(3000);
			System.out.println("RELOAD rows=" + f.rows);
		}
	}

	@Test public void more() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProgrammeDetailMoreActivity.class).putExtra("targetId", "1001");
		Activity a = Robolectric.buildActivity(ProgrammeDetailMoreActivity.class, i).setup().get();
		run(4000);
		ProgrammeDetailMoreFragment f = (ProgrammeDetailMoreFragment) frag(a);
		System.out.println("MORE rows=" + f.rows);
		System.out.println("SCREEN " + screen(a));
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tab_content);
		for (int t = 1; t < tabs.getChildCount(); t++) {
			tabs.getChildAt(t).performClick();
			run(500);
			System.out.println("TAB " + t + " rows=" + f.rows + " castmap=" + a.findViewById(R.id.layout_cast_map).getVisibility());
			System.out.println("SCREEN " + screen(a));
		}
	}

	@Test public void search() throws Exception {
		Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		run(3000);
		SearchFragment f = (SearchFragment) frag(a);
		System.out.println("SEARCH0 rows=" + f.rows);
		System.out.println("SCREEN " + screen(a));
		EditText et = (EditText) a.findViewById(R.id.et_input);
		et.setText("紅");
		run(2000);
		System.out.println("AUTO rows=" + f.rows);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		run(3000);
		System.out.println("RESULT rows=" + f.rows);
		System.out.println("SCREEN " + screen(a));
		et.setText("zzzz");
		run(1500);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		run(3000);
		System.out.println("NORESULT " + screen(a));
	}
}
