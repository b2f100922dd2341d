/*
 * Builds one list row that holds three artist tiles side by side, filled from the first three maps
 * in targets. getView inflates the container once per recycled view and keeps the three ArtistItem
 * instances in a ViewHolder tag. fill then sizes each tile from the screen width, binds its data
 * and wires a click that reports the artist's name to listEvent.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.ArtistItem;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

public class ArtistThreeRow implements ListRow, ListRow.ListRowContext {


    public ArrayList<Map> targets;
    ListEvent listEvent;


    public ArtistThreeRow(ArrayList<Map> targets, ListEvent listEvent) {

        this.targets = targets;
        this.listEvent = listEvent;

    }


    public String getViewTypeName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View getView(Context context, View convertView) {


        // A recycled convertView is expected to carry a ViewHolder tag set by this method, because
        // fill casts the tag without checking it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_container, null);
            ViewHolder holder = new ViewHolder();

            holder.container = (LinearLayout) convertView.findViewById(R.id.container);

            holder.artistItem = new ArtistItem(holder.container);
            holder.artistItem2 = new ArtistItem(holder.container);
            holder.artistItem3 = new ArtistItem(holder.container);

            holder.artistItems = new ArrayList<>();

            holder.artistItems.add(holder.artistItem);
            holder.artistItems.add(holder.artistItem2);
            holder.artistItems.add(holder.artistItem3);


            ((ViewGroup) convertView).setClipChildren(true);


            convertView.setTag(holder);
        }

        fill(convertView);

        return convertView;
    }

    @Override
    public View getView(View convertView) {


        return null;
    }

    public void fill(View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();


        // There are always three slots: targets past index 2 are not shown, and empty slots become
        // INVISIBLE rather than GONE, so the filled tiles keep their place.
        for (int i = 0; i < 3; i++) {


            ((LinearLayout.LayoutParams) holder.artistItems.get(i).getRoot().getLayoutParams()).setMargins(App.dpToPx(4), App.dpToPx(4), App.dpToPx(0), App.dpToPx(0));

            holder.artistItems.get(i).getRoot().setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.artistItems.get(i).getRoot().getLayoutParams();

            // Example: with a 1080px screen and dpToPx returning three times its argument, width
            // is (1080 - 72) / 3 - 24 = 312, and height is 312 * 150 / 160 = 292.5, truncated to
            // 292, plus 48, giving 340.
            final int width = ((App.screenWidth() - App.dpToPx(24)) / 3) - App.dpToPx(8);
            layoutParams.height = (int) ((width * 150.f / 160.f)) + App.dpToPx(16);
            layoutParams.width = width;
            holder.artistItems.get(i).container.setLayoutParams(layoutParams);


            if (i < targets.size()) {
                final int fPos = i;
                holder.artistItems.get(i).setValue(targets.get(i));
                holder.artistItems.get(i).getRoot().setVisibility(View.VISIBLE);
                // The click handler is set again on every fill, so a recycled tile never keeps a
                // listener from the row it showed before.
                holder.artistItems.get(i).getRoot().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("action", "goArtistItem");
                        // targets and fPos are read when the click happens, and the map's "name"
                        // value must be non-null or toString throws.
                        bundle.putString("targetId", targets.get(fPos).get("name").toString());

                        listEvent.onRowBtnClick(v, ArtistThreeRow.this, bundle);


                    }
                });

            } else {
                holder.artistItems.get(i).getRoot().setVisibility(View.INVISIBLE);
            }


        }


    }


    static class ViewHolder {
        LinearLayout container;

        ArtistItem artistItem;
        ArtistItem artistItem2;
        ArtistItem artistItem3;

        ArrayList<ArtistItem> artistItems;
    }

}
