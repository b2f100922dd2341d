/*
 * Header row for the history section of the side menu. It inflates its layout, shows the clear-all
 * link only when App.programme_history has entries, and on tap hides the link and sends an empty
 * message with what 0 to the supplied handler.
 */
package com.ixletor.tvbmytv.widget.sidemenu;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;

public class ResideMenuHistoryHeaderItem extends ResideMenuItem{
	/** menu clear all text **/
	private TextView text_clear_all;
	
	Handler handler;

	public ResideMenuHistoryHeaderItem(Context context, Handler _handler) {
		super(context);
                handler = _handler;
		initViews(context);
	}

	@Override
	public void  initViews(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.residemenuhistoryitem, this);

            text_clear_all = (TextView) findViewById(R.id.text_clear_all);
    		// Any exception during the check leaves the link with the visibility set in the
    		// inflated layout.
    		try{
    			if(App.programme_history!=null && App.programme_history.size() != 0) {
				text_clear_all.setVisibility(View.VISIBLE);
    			}
    			else
    				text_clear_all.setVisibility(View.GONE);
    		
			
    		}catch(Exception e)
    		{
    		}
	
    		text_clear_all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					text_clear_all.setVisibility(View.GONE);
					// With a null handler a tap only hides the link.
					if(handler!=null){
					handler.sendEmptyMessage(0);}
				}

			});

	}

}
