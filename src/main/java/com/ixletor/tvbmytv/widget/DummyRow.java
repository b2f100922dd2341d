/*
 * A list row that inflates list_dummy_row and shrinks it to a 1 dp strip with its no-result text
 * hidden, so it works as a near-empty spacer in a list. Only the Context-taking getView does work;
 * the other getView overload returns its argument unchanged. The constructors, init, update and
 * animateTo have empty bodies and do not store their arguments. getViewTypeName returns the simple
 * class name, so all instances share one view type.
 */
package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.TabString;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * 
 * This row doesn't need to override getViewTypeCount as view type will be same
 * for all instances
 */
public class DummyRow implements ListRow, ListRow.ListRowContext
{

    /** ===================================
     * MEMBER VARIABLES
     */

    
    int fontSize;
    

    /** ===================================
     * CONSTRUCTORS
     */
    
    public DummyRow()
    {
        
    }
    
    public DummyRow(Context context, LinearLayout root, ArrayList<String> stringArrayList, int numPos, int fontSize){
        // Delegates with TABWIDTH as the maximum width.
        this(context, root, stringArrayList, numPos, fontSize, TABWIDTH);
    }
    public DummyRow(Context context, LinearLayout root, ArrayList<String> stringArrayList, int numPos, int fontSize, int MAX_WIDTH){
        
    }
    
    /**
     * Default width of 200 passed by the delegating constructors.
     */
    static int TABWIDTH = 200;
    
    boolean isAverageWidth = true;
    ArrayList<TabString> stringArrayList;
    /**
     * Passes TABWIDTH to init, which has an empty body.
     */
    public DummyRow(Context context, LinearLayout root, ArrayList<TabString> stringArrayList){
        init(context, root, stringArrayList, TABWIDTH);
    }
    
    public void init(Context context, LinearLayout root, ArrayList<TabString> stringArrayList,  int TABWIDTH){
        
    }

    public void update(ArrayList<TabString> stringArrayList){
        
        
    }
    float curPos = 0;
    float curScale = 1;
    
    public void animateTo(int pos){
        

    }
    
    View rootView;
    TextView tempTextView;
    View indicatorView;
    
	@Override
	public View getView(View convertView) {
		return convertView;
	}
	

    @Override
    public View getView(Context context, View convertView)
    {
       
        // Only a newly inflated view is shrunk; a recycled convertView is returned unchanged,
        // having been shrunk when it was first inflated.
        if (convertView==null)
        {            

           	convertView = LayoutInflater.from(context).inflate(
        			R.layout.list_dummy_row, null);
           	// The height comes from App.dpToPx(1) and sets the no-result layout's inflated layout
           	// params directly.
           	convertView.findViewById(R.id.layout_no_result).getLayoutParams().height = App.dpToPx(1);
           	convertView.findViewById(R.id.text_no_result).setVisibility(View.GONE);
        }
        Log.e("", "getView");
        
      
        return convertView;
    }

    @Override
    public String getViewTypeName()
    {
        // Every instance returns "DummyRow", which is why no separate view-type count is needed.
        return getClass().getSimpleName();
    }

}
