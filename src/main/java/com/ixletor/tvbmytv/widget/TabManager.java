/*
 * Builds a row of tabs from labels inside root's tab_content. Each tab is sized from its measured
 * text width against MAX_WIDTH, and one TabString per tab feeds the animated indicator in
 * tab_indicator. curtab holds the selected index. Clicking a tab other than the current one
 * reports its index in a Bundle under "curTab" and then selects it. update and updateAndScroll
 * restyle the tabs and move the indicator, and updateAndScroll also scrolls the row. init may run
 * again to rebuild the tabs, and curtab carries over.
 */
package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.TabString;

import java.util.ArrayList;

/**
 * Manage Tab related Layout
 * As dynamic add tab item in Title .
 *
 */
public class TabManager {
    public interface Callback{
        public void onClick(Bundle b);
    }
    Context act;
    public LinearLayout root;
    /**
     * tabStrings and tabs are parallel lists in label order, rebuilt on every init.
     */
    public ArrayList<TabString> tabStrings;
    public ArrayList<NavTabItem> tabs;
    public ArrayList<String> labels;
    AnimatedTabIndicatorRow animatedTabIndicator;
    /**
     * Survives re-init. update falls back to 0 when it is past the last tab.
     */
    public int curtab = 0;
    public int MAX_WIDTH;
    /**
     * Pixel floor for a tab's text width: 120dp on tablets, 80dp otherwise.
     */
    public final int MIN_WIDTH_PER_TITLE = App.isTablet?App.dpToPx(120):App.dpToPx(80);
    /**
     * MAX_WIDTH defaults to the screen width, height to -1 and singleLine to true.
     */
    public TabManager(Context act, LinearLayout root, Callback callback, ArrayList<String> labels){
        init(act, root, callback, labels);
    }
    public TabManager(Context act, LinearLayout root, Callback callback, ArrayList<String> labels, int MAX_WIDTH){
        init(act,root,callback,labels, MAX_WIDTH);
    }
    public TabManager(Context act, LinearLayout root, Callback callback, ArrayList<String> labels, int MAX_WIDTH,int height){
        init(act,root,callback,labels, MAX_WIDTH, height,true);
    }
    public TabManager(Context act, LinearLayout root, Callback callback, ArrayList<String> labels, int MAX_WIDTH,int height,boolean singleLine){
        init(act,root,callback,labels, MAX_WIDTH, height,singleLine);
    }
    public void init(Context act, LinearLayout root, Callback callback, ArrayList<String> labels){
        init(act,root,callback,labels, App.screenWidth());
    }
    public void init(Context act, LinearLayout root, Callback callback, ArrayList<String> labels, int MAX_WIDTH){
        init(act,root,callback,labels, MAX_WIDTH, -1,true);
    }
    public void init(Context act, LinearLayout root, Callback callback, ArrayList<String> labels, int MAX_WIDTH,int height){
        init(act,root,callback,labels, MAX_WIDTH, height,true);
    }
    /**
     * The tab_content children are removed first, so a repeated init does not keep the previous
     * tabs alongside the new ones.
     */
    public void init(Context act, LinearLayout root, final Callback callback, ArrayList<String> labels, int MAX_WIDTH,int height,final boolean singleLine){
        this.MAX_WIDTH = MAX_WIDTH;
        tabStrings = new ArrayList<TabString>();
        this.act = act;
        this.labels = labels;
        this.root = root;
        tabs = new  ArrayList<NavTabItem>();

        // Never attached to a layout; it is used only for its paint to measure label text.
        final TextView tempTextView = new TextView(act);
        Rect bounds = new Rect();
        int totalTextWidth = 0;
        int width = MIN_WIDTH_PER_TITLE;
        LinearLayout tabContent = (LinearLayout) root.findViewById(R.id.tab_content);
        tabContent.removeAllViews();
        boolean needScroll = false;
        // First pass: sum the text widths, counting each as at least MIN_WIDTH_PER_TITLE. If the
        // sum exceeds MAX_WIDTH, every tab gets its own width.
        for(String s: labels){
            tempTextView.setText(labels.get(labels.indexOf(s)));
            // Fills bounds with the label's pixel extent as drawn by that paint.
            tempTextView.getPaint().getTextBounds(tempTextView.getText().toString(), 0, tempTextView.getText().length(), bounds);
            width = bounds.width();
            if(width<=MIN_WIDTH_PER_TITLE)width=MIN_WIDTH_PER_TITLE;
            totalTextWidth += width;
        }
        // For example, with MIN_WIDTH_PER_TITLE at 240px, five labels count at least 1200, which
        // exceeds 1080 and turns on scrolling.
        if(totalTextWidth>MAX_WIDTH)needScroll = true;

        // Second pass: a tab takes an equal share of MAX_WIDTH if its text plus 16dp is narrower
        // than that share and scrolling is off. For example, with MAX_WIDTH 1080 and 4 labels, an
        // 82px label gets 270px. A wider label keeps its own width, with MIN_WIDTH_PER_TITLE as
        // the minimum.
        for(String s: labels){
            tempTextView.setText(labels.get(labels.indexOf(s)));
            tempTextView.getPaint().getTextBounds(tempTextView.getText().toString(), 0, tempTextView.getText().length(), bounds);
            width = bounds.width() + App.dpToPx(16);
            // The share uses integer division, so with MAX_WIDTH 1000 and 3 labels each tab gets
            // 333px and 1px is left over.
            if(!(width>=MAX_WIDTH/labels.size()) && !needScroll){
                TabString ts = new TabString(s, width,MAX_WIDTH/labels.size(), labels.size());
                tabStrings.add(ts);
                int TAB_WIDTH =  MAX_WIDTH/labels.size();
                if(height==-1)tabs.add(new NavTabItem(act, s,(LinearLayout) root.findViewById(R.id.tab_content),false,0,height,singleLine));
                else tabs.add(new NavTabItem(act, s,(LinearLayout) root.findViewById(R.id.tab_content),false,0,height,singleLine));
            }else{
                // Reached for a label at least as wide as the share, and for every label when
                // scrolling is on.
                if(width<=MIN_WIDTH_PER_TITLE)width=MIN_WIDTH_PER_TITLE;
                TabString ts = new TabString(s, width, width, labels.size());
                tabStrings.add(ts);
                if(height==-1)tabs.add(new NavTabItem(act, s,(LinearLayout) root.findViewById(R.id.tab_content),width,singleLine));
                else tabs.add(new NavTabItem(act, s,(LinearLayout) root.findViewById(R.id.tab_content),width,height,singleLine));
            }
        }


        // Each listener captures its own index. The callback runs before update, so during the
        // callback curtab still holds the previous tab.
        for(int index = 0; index < tabs.size(); index++){
            final int selectTab = index;
            tabs.get(selectTab).root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectTab!=curtab){
                        Bundle b = new Bundle();
                        b.putInt("curTab",selectTab);
                        callback.onClick(b);
                        update(selectTab);
                    }
                }
            });
        }

        // The indicator is created on the first init and again when the tab bar's root is a new
        // view. Later inits on the same root pass it the new tab strings.
        if(animatedTabIndicator==null || animatedTabIndicator.rootView.getParent()!=root.findViewById(R.id.tab_indicator)){
            animatedTabIndicator = new AnimatedTabIndicatorRow();
            animatedTabIndicator.init(act,(LinearLayout)root.findViewById(R.id.tab_indicator), tabStrings, DummyRow.TABWIDTH);
        }else{
            animatedTabIndicator.update(tabStrings);
        }
        // Reapplies the stored selection so it persists across a rebuild.
        update(curtab);
    }
    public ArrayList<TabString> getTabString(){
        return tabStrings;
    }
    /**
     * Clears every tab and then marks one, so exactly one tab shows as selected. Needs at least
     * one tab.
     */
    public void update(int selectTab){
        curtab = selectTab;
        if(curtab>=tabs.size())curtab=0;
        for(int i=0; i<tabs.size(); i++){
            tabs.get(i).update(false);
        }
        tabs.get(curtab).update(true);
        animatedTabIndicator.animateTo(curtab);
    }
    public void updateAndScroll(final int selectTab){
        curtab = selectTab;
        if(curtab>=tabs.size())curtab=0;
        for(int i=0; i<tabs.size(); i++){
            tabs.get(i).update(false);
        }
        tabs.get(curtab).update(true);
        animatedTabIndicator.animateTo(curtab);
        // The scroll runs after 200ms. The horizontal scroll view may be root's first child or its
        // parent. The offset is the sum of the widths of the tabs before the selected one.
        int x = 0;
        // For example, with areaLength 270 for each tab, selecting tab 2 gives an offset of 540.
        for(int i=0; i<curtab; i++) x += (int) tabStrings.get(i).areaLength;
        final int offset = x;
        // The two placements are checked separately, so a row that matches both gets both scrolls.
        if(root!=null && root.getChildCount()>0 && root.getChildAt(0) instanceof HorizontalScrollView) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HorizontalScrollView tabWrapper = (HorizontalScrollView) root.getChildAt(0);
                    tabWrapper.scrollTo(offset, 0);
                }
            }, 200);
        }
        if(root!=null&&root.getParent() instanceof HorizontalScrollView){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HorizontalScrollView tabWrapper = (HorizontalScrollView) root.getParent();
                    tabWrapper.scrollTo(offset,0);
                }
            }, 200);
        }
    }
    /**
     * Does nothing before a root is set. Otherwise it redraws the row and every tab view.
     */
    public void invalidate(){
        if(root!=null) {
            root.invalidate();
            for (NavTabItem tab : tabs) {
                tab.root_view.invalidate();
            }
        }
    }
    public void hide(){
        // Visibility is changed only when it differs from the current state.
        if(root.getVisibility()!=View.GONE){
            root.setVisibility(View.GONE);
        }
    }
    public void show(){
        if(root.getVisibility()!=View.VISIBLE){
            root.setVisibility(View.VISIBLE);
        }
    }
}
