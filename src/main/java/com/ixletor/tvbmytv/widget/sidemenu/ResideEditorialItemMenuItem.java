/*
 * Side-menu entry that shows up to two programme tiles taken from a list of ProgrammeItem. Only
 * the list constructor copies the items, inflates the tablet or phone layout and calls fill; the
 * other constructors build no views. fill sizes both tiles, fills each through fillItem and hides
 * any tile without an item. Tapping a tile opens ProgrammeDetailActivity with that programme's id
 * and records a tracking event. The icon, title, selection and image accessors inherited from
 * ResideMenuItem are overridden to do nothing.
 */
package com.ixletor.tvbmytv.widget.sidemenu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.ixletor.tvbmytv.widget.TrackingManager;

import java.util.ArrayList;

public class ResideEditorialItemMenuItem extends ResideMenuItem {
    View  rootView;
    /**
     * 150 dp on both tablet and phone; each tile is this minus 8 dp wide and width × 640 / 440
     * tall, so 300 px gives a height of 436 px.
     */
    final int width = App.isTablet ? App.dpToPx(150) : App.dpToPx(150);
    /**
     * setHistory replaces this reference without copying and without calling fill, so tiles change
     * only on the next fill, while click handlers read the new list at tap time.
     */
    public ArrayList<ProgrammeItem> history = new ArrayList<ProgrammeItem>();

    public ResideEditorialItemMenuItem(Context context) {
        super(context);
    }

    public ResideEditorialItemMenuItem(Context context, int icon, int title) {
        super(context);
    }

    public ResideEditorialItemMenuItem(Context context, int icon, String title) {
        super(context);
    }

    public ResideEditorialItemMenuItem(Context context, ArrayList<ProgrammeItem> _history) {
        super(context);
        // Copies the items, so later changes to the caller's list do not reach this menu item; a
        // null list throws NullPointerException here.
        history.addAll(_history);
        // Must follow the copy, since fill reads history to decide which tiles are shown.
        initViews(context);
    }

    public void setHistory(ArrayList<ProgrammeItem> _history) {
        history = _history;
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = null;


        if (App.isTablet) {
            // Inflating with this as root attaches the layout to the item itself, so rootView
            // refers to this view.
            rootView = inflater.inflate(R.layout.resideeditorialmenu_tablet, this);
        } else {
            rootView = inflater.inflate(R.layout.resideeditorialmenu, this);
        }
        fill();

    }

    @Override
    public void setIcon(int resId) {
    }

    @Override
    public void setTitle(int resId) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public ImageView getImageView() {
        return null;
    }

    public void fill() {

        // Both tiles are hidden and the method returns early, because the size checks below would
        // throw on a null list.
        if (history == null) {
            rootView.findViewById(R.id.layout_editorial1).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.layout_editorial2).setVisibility(View.INVISIBLE);
            return;
        }
        if (history.size() > 0) {
            rootView.findViewById(R.id.layout_editorial1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_editorial2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_editorial1).getLayoutParams().width = (width - App.dpToPx(8));
            rootView.findViewById(R.id.layout_editorial1).getLayoutParams().height = (int) ((width) * 640.0F / 440.0F);

            rootView.findViewById(R.id.layout_editorial2).getLayoutParams().width = (width - App.dpToPx(8));
            rootView.findViewById(R.id.layout_editorial2).getLayoutParams().height = (int) ((width) * 640.0F / 440.0F);

            // Layout params are null until the view has been attached to a parent, so the row
            // height is set only when they exist.
            if (rootView.getLayoutParams() != null) {
                rootView.getLayoutParams().height = (int) ((width) * 640.0F / 440.0F);
            }

            fillItem(rootView.findViewById(R.id.layout_editorial1), history.get(0));
            rootView.findViewById(R.id.layout_editorial1).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(rootView.getContext(), ProgrammeDetailActivity.class);

                    // Checked again at tap time because setHistory may have swapped in a shorter
                    // list or null since the listener was set.
                    if (history != null && history.size() > 0) {
                        String contentId = String.valueOf(history.get(0).getProgrammeId());
                        // Keeps only the part before the first dot, so an id printed as 1234.0 is
                        // sent as 1234.
                        if (contentId.contains(".")) {
                            contentId = contentId.split("\\.")[0];
                        }
                        intent.putExtra("targetId", contentId);
                        TrackingManager.startTrackButton(App.curAct,"prog", "side", "", contentId);
                        rootView.getContext().startActivity(intent);
                    }
                }
            });
        } else {
            // An empty list lands here; the size check below then hides the second tile too.
            rootView.findViewById(R.id.layout_editorial1).setVisibility(View.INVISIBLE);
        }
        if (history.size() > 1) {
            fillItem(rootView.findViewById(R.id.layout_editorial2), history.get(1));
            rootView.findViewById(R.id.layout_editorial2).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(rootView.getContext(), ProgrammeDetailActivity.class);
                    if (history != null && history.size() > 1) {
                        String contentId = String.valueOf(history.get(1).getProgrammeId());
                        if (contentId.contains(".")) {
                            contentId = contentId.split("\\.")[0];
                        }
                        intent.putExtra("targetId", contentId);
                        TrackingManager.startTrackButton(App.curAct,"prog", "side", "", contentId);
                        rootView.getContext().startActivity(intent);
                    }
                }
            });
        } else {
            rootView.findViewById(R.id.layout_editorial2).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The rootView parameter shadows the field and is one tile, whose child views are looked up
     * and filled.
     */
    void fillItem(View rootView, ProgrammeItem item) {
        ImageView img_gotv_channel = (ImageView) rootView.findViewById(R.id.img_gotv_channel);
        ImageView img_coin = (ImageView) rootView.findViewById(R.id.img_coin);
        ImageView img_banner = (ImageView) rootView.findViewById(R.id.img_banner);
        try {
            // An empty original-size image URL, or any exception while reading or loading it,
            // falls back to the default poster.
            if (!item.getImageUrl("ori").equalsIgnoreCase("")) {
                AppImageLoader.loadImg(item.getImageUrl("ori"), img_banner);
            } else
                img_banner.setImageResource(R.drawable.default_poster);
        } catch (Exception e) {
            img_banner.setImageResource(R.drawable.default_poster);
        }

        TextView txt_title = (TextView) rootView.findViewById(R.id.txt_title);
        txt_title.setText(item.getTitle());
        TextView txt_desc = (TextView) rootView.findViewById(R.id.txt_desc);
        // Items not yet possessed show a green "coming soon" text; possessed items only switch the
        // colour to grey and keep the layout's existing text.
        if (!item.isPossess()) {
            txt_desc.setTextColor(App.me.getResources().getColor(R.color.green));
            txt_desc.setText(App.me.getString(R.string.TXT_Coming_Soon));
        } else
            txt_desc.setTextColor(App.me.getResources().getColor(R.color.grey));

        // Chooses one badge: the combined GoTV and coin icon when both apply, otherwise the single
        // matching icon, and hides the badge when neither applies.
        if (item.isGoTV(true) && item.isGoCoin()) {
            img_gotv_channel.setVisibility(View.VISIBLE);
            img_gotv_channel.setImageResource(R.drawable.ic_gotv_vip_coin2);
        } else if (item.isGoTV(true)) {
            img_gotv_channel.setVisibility(View.VISIBLE);
            img_gotv_channel.setImageResource(R.drawable.ic_gotv_vip2);
        } else if (item.isGoCoin()) {
            img_gotv_channel.setVisibility(View.VISIBLE);
            img_gotv_channel.setImageResource(R.drawable.ic_gocoin_vip);
        } else {
            img_gotv_channel.setVisibility(View.GONE);
        }
        // The coin image is hidden for every item.
        img_coin.setVisibility(View.GONE);
        TextView view;
        view = (TextView) rootView.findViewById(R.id.txt_num_view);


    }


}
