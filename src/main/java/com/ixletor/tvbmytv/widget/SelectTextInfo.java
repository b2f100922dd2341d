/*
 * Inflates one selectable row with a label, an optional icon and a selection mark, and appends it
 * to the given layout. Clicks are forwarded to the callback with this object, so the owner can
 * tell which row was tapped. The owner then calls updatedSelect on the rows to move the mark.
 */
package com.ixletor.tvbmytv.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;

public class SelectTextInfo {
    public interface Callback{
        public  void onClick(SelectTextInfo sm);
    }
    View rootView;
    Callback callback;
    ImageView img_select;
    /**
     * Lets the anonymous click listener pass the outer object to the callback.
     */
    SelectTextInfo me = this;
    public SelectTextInfo(int iconRes, String label, boolean isSelected, LinearLayout root,Callback callback){
        View view = LayoutInflater.from(root.getContext()).inflate(R.layout.part_select_text_info, null);
        TextView text_title = (TextView)view.findViewById(R.id.text_title);
        text_title.setText(label);
        ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
        // An iconRes of 0 means no icon, and the icon view is removed from layout.
        if(iconRes!=0){
            img_title.setVisibility(View.VISIBLE);
            img_title.setImageResource(iconRes);
        }else{
            img_title.setVisibility(View.GONE);
        }
        img_select = (ImageView) view.findViewById(R.id.img_select);
        img_select.setSelected(isSelected);
        root.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the row still takes clicks but does nothing.
                if(callback!=null){
                    callback.onClick(me);
                }
            }
        });
    }
    /**
     * Changes only this row's mark, so the owner must deselect the other rows itself.
     */
    public void updatedSelect(boolean isSelected){
        img_select.setSelected(isSelected);
    }

}
