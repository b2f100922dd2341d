/*
 * Creates one navigation tab from part_nav_tab_item, sets its title and layout params, and appends
 * it to the given container during construction, so the order of construction is the order of the
 * tabs. The shorter constructors default singleLine to true. width takes textWidth, except when
 * wrap_content is false, when tabs share the row by weight. A height of -1 keeps the layout's own
 * title height. update toggles the selected state and switches the title colour between orange and
 * grey77.
 */
package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;

public class NavTabItem {
	public LinearLayout root_view;
	TextView txt_title;
	public String title_normal;
	Context act;

	/**
	 * singleLine is applied as given, so false actively turns single-line mode off here.
	 */
	public NavTabItem(Context context, String title_normal, LinearLayout main, int textWidth, boolean singleLine) {
		this.title_normal = title_normal;
		this.act = context;
		root_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.part_nav_tab_item, null);
		txt_title = (TextView) root_view.findViewById(R.id.txt_title);
		txt_title.setSingleLine(singleLine);
		txt_title.setText(title_normal);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// textWidth replaces WRAP_CONTENT, so 120 gives a fixed width of 120 px, while
		// MATCH_PARENT height fills the parent's height.
		p.width = textWidth;
		root_view.setLayoutParams(p);
		main.addView(root_view);
	}
	
	public NavTabItem(Context context, String title_normal, LinearLayout main, int textWidth) {
		this(context, title_normal, main, textWidth, true);
	}
	
	public NavTabItem(Context context, String title_normal, LinearLayout main, int textWidth, int height, boolean singleLine) {  	
		
        this.title_normal = title_normal;
        act = context;
        root_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.part_nav_tab_item, null);
        txt_title = (TextView) root_view.findViewById(R.id.txt_title);
        // Only true is applied; false leaves whatever the layout XML sets, unlike the first
        // constructor.
        if (singleLine == true) {
            txt_title.setSingleLine(singleLine);
        }
        // -1 means "keep the inflated height"; any other value overwrites the title's own layout
        // params.
        if (height != -1) {
            txt_title.getLayoutParams().height = height;
        }
        txt_title.setText(title_normal);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        p.width = textWidth;
        root_view.setLayoutParams(p);
        main.addView(root_view);
    }
    
    public NavTabItem(Context context, String title_normal, LinearLayout main, int textWidth, int height) {
        this(context, title_normal, main, textWidth, height, true);
    }
    
    public NavTabItem(Context context, String title_normal, LinearLayout main, boolean wrap_content, int textWidth, int height, boolean singleLine) {  
    	
        this.title_normal = title_normal;
        act = context;
        root_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.part_nav_tab_item, null);
        txt_title = (TextView) root_view.findViewById(R.id.txt_title);
        if (singleLine == true) {
            txt_title.setSingleLine(singleLine);
        }
        if (height != -1) {
            txt_title.getLayoutParams().height = height;
        }
        txt_title.setText(title_normal);
        // When false, textWidth is ignored and each tab gets MATCH_PARENT width with weight 1, so
        // four such tabs in a horizontal bar each take a quarter of it.
        if(wrap_content==true){
	        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	        p.width = textWidth;
	        root_view.setLayoutParams(p);
        }
        else{
        	 LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
 	                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	 p.weight = 1;
 	        root_view.setLayoutParams(p);
        	
        }
        main.addView(root_view);
    }
    
    public NavTabItem(Context context, String title_normal, LinearLayout main, boolean wrap_content, int textWidth, int height) {
        this(context, title_normal, main, wrap_content, textWidth, height, true);
    }
    
	/**
	 * Colours are read from App.me's resources.
	 */
	public void update(boolean isSelect) {
		root_view.setSelected(isSelect);
		if (isSelect)
			txt_title.setTextColor(App.me.getResources().getColor(R.color.orange));
		else
			txt_title.setTextColor(App.me.getResources().getColor(R.color.grey77));
	}

}
