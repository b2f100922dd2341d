/*
 * Draws a bar coloured R.color.orange under a row of tabs and slides and stretches it to the tab
 * chosen with animateTo. The label constructor measures each label's text to build a TabString
 * holding the text width and the tab's area width. init then places the bar inside a
 * RelativeLayout and, when a root is given, adds that layout to it. getView returns the same
 * rootView for list use, and animateTo needs init to have run first because it reads
 * stringArrayList and indicatorView.
 */
package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.TabString;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

public class AnimatedTabIndicator implements ListRow {

    int fontSize;
    /**
     * These hold the last animation target, not the bar's live values, so a call made while an
     * animation runs starts the new one from the previous target.
     */
    float curPos = 0.0f;
    float curScale = 1.0f;
    View indicatorView;
    View rootView;
    TextView tempTextView;
    ArrayList<TabString> stringArrayList;
    boolean isAverageWidth = true;

    public AnimatedTabIndicator() {
    }

    public AnimatedTabIndicator(Context context, LinearLayout root, ArrayList<TabString> stringArrayList) {
        init(context, root, stringArrayList);
    }

    public AnimatedTabIndicator(Context context, LinearLayout root, ArrayList<String> stringArrayList, int numPos, int fontSize) {

        if (root != null) {
            root.removeAllViews();
        }

        ArrayList<TabString> tabStrings = new ArrayList<>();

        Rect bounds = new Rect();

        tempTextView = new TextView(context);
        for (String label : stringArrayList) {

            tempTextView.setText(stringArrayList.get(stringArrayList.indexOf(label)));

            tempTextView.getPaint().getTextBounds(tempTextView.getText().toString(), 0, tempTextView.getText().length(), bounds);

            float textWidth = bounds.width() + App.dpToPx(16);


            // Labels wider than an equal share of the screen get extra padding instead
            if ((textWidth) >= (App.screenWidth() / stringArrayList.size())) {
                // Example: with a 1080px screen, three labels and dpToPx(16) at 48, the equal
                // share is 360; a text width of 148 gets area 360, while 388 gets 388 + 48 = 436.
                TabString tabString = new TabString(label, textWidth, textWidth + App.dpToPx(16));

                tabStrings.add(tabString);
            } else {
                TabString tabString = new TabString(label, textWidth, App.screenWidth() / stringArrayList.size());

                tabStrings.add(tabString);
            }

        }
        init(context, root, tabStrings);
    }

    public void init(Context context, LinearLayout root, ArrayList<TabString> stringArrayList) {

        indicatorView = new View(context);
        indicatorView.setBackgroundColor(context.getResources().getColor(R.color.orange));
        indicatorView.setLayoutParams(new RelativeLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, App.dpToPx(2)));
        // The bar starts at 200px wide, and animateTo divides the text width by this same 200 to
        // get its scale, so the two must change together.
        indicatorView.getLayoutParams().width = 200;


        // With a root, the bar's layout gets RelativeLayout params; without one, it gets
        // AbsListView params for use as a list row returned by getView.
        if (root != null) {
            rootView = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.dpToPx(2));
            rootView.setLayoutParams(params);
            ((RelativeLayout) rootView).addView(indicatorView);
        } else {
            rootView = new RelativeLayout(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.dpToPx(2));
            rootView.setLayoutParams(params);
            ((RelativeLayout) rootView).addView(indicatorView);
        }


        this.stringArrayList = stringArrayList;
        this.fontSize = fontSize;

        curPos = 0.0f;

        if (root != null) {
            root.addView(rootView);
        }

    }

    public void animateTo(int pos) {

        int numTab = stringArrayList.size();
        float tabSize;
        float textWidth;
        float newPos;
        float newScale;
        int tabShift = 0;

        // Sums the area widths of all tabs left of pos; for example, areas 360, 436 and 360 with
        // pos 2 give tabShift 796.
        for (int i = pos - 1; i >= 0; i--) {
            tabShift += stringArrayList.get(i).areaLength;
        }

        tabSize = stringArrayList.get(pos).areaLength;

        Log.e("", "tabShift" + tabShift);
        Log.e("", "tabSize" + tabSize);

        // A pivot of 0 makes scaleX stretch from the left edge, so translationX alone sets where
        // the bar starts.
        indicatorView.setPivotX(0.0f);

        for (int i = 0; i < stringArrayList.size(); i++) {

        }

        textWidth =  stringArrayList.get(pos).textLength;

        // Centres the bar under the text inside its area: with tabShift 796, area 360 and text
        // width 148, newPos is 796 + 106 = 902 and newScale is 0.74.
        newPos = tabShift + ((tabSize - textWidth) / 2.0f);

        Log.e("", "newPos" + newPos);

        // The indicator is 200px wide, so scale it to the text width
        newScale = textWidth / 200.0f;


        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(indicatorView, "translationX", curPos, newPos),
                ObjectAnimator.ofFloat(indicatorView, "scaleX", curScale, newScale)
        );

        // The overshoot interpolator carries the bar briefly past the target before it settles,
        // over 200ms.
        set.setInterpolator(new OvershootInterpolator());

        set.setDuration(200).start();

        curPos = newPos;
        curScale = newScale;
    }


    @Override
    public View getView(View convertView) {
        Log.e("", "getView");
        return rootView;
    }

    @Override
    public String getViewTypeName() {
        return this.getClass().getSimpleName();
    }
}
