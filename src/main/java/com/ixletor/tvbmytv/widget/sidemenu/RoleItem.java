/*
 * View holder for one role row in search results, using the part_search_role_item layout. setView
 * binds the title, description, image and container views from root, and setValue only stores the
 * target object.
 */
package com.ixletor.tvbmytv.widget.sidemenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.ixletor.tvbmytv.widget.ViewItem;

public class RoleItem extends ViewItem {
	
	
	public TextView txt_title;
	public TextView txt_desc;
    public ImageView img_role;
	
	
	
	public View container;
	
	
	public Object target;
	
	public RoleItem(ViewGroup main) {
		super(main);
	}
	
	
	@Override
	public Integer setLayout() {
		return  R.layout.part_search_role_item;
	}
	
	public void setValue(Object object){
		target = object;
	}
	

	
	
	@Override
	public void setView() {
		
		txt_title = (TextView)root.findViewById(R.id.txt_title);
		txt_desc = (TextView)root.findViewById(R.id.txt_desc);
		img_role = (ImageView)root.findViewById(R.id.img_role);
		container = root.findViewById(R.id.layout_role);
		
		
		// The image address is fixed, so every row shows the same picture; target is not read
		// here.
		AppImageLoader.loadImg("http://ent.sina.com.hk/upload/image/starprofile/0/0000/1257/1/p.jpg",img_role);
		
		
	}


	

}
