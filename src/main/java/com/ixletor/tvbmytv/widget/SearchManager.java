/*
 * Wires a search box so that text edits toggle the clear icon and report the new text to the
 * callback in a Bundle under "target". The keyboard search action calls onSearch, the close button
 * calls close, and the clear icon empties the field and then calls clear. setText lets a
 * controller change the text without it being reported as a user search. It does this by setting
 * isFreezed, which the watcher consumes on the next differing change. query holds the last text
 * the watcher saw, and the comparison against it drops repeat reports.
 */
package com.ixletor.tvbmytv.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;

/**
 * Manage search input interaction
 *
 */
public class SearchManager {
    public EditText et_input;
    public View btn_close;
    ImageView img_close;
    /**
     * Starts empty, so the first non-empty text is reported and clearing back to empty is reported
     * again.
     */
    public String query = "";
    /**
     * Set by setText and reset by the watcher when it sees the next change that differs from
     * query.
     */
    boolean isFreezed; //setText Function from UI Controller

    /**
     * Callback when view
     * 1. close
     * 2. Submit Keyword
     * 3. Clear Keyword
     * 4. Searching keyword
     */
    public interface Callback {
        void close();
        void onSearch();
        void clear();
        void afterTextChanged(Bundle b);
    }
    /**
     * root must contain views with ids et_input, btn_close and img_close.
     */
    public SearchManager(LinearLayout root, final Callback callback){
        et_input = (EditText) root.findViewById(R.id.et_input);
        btn_close = root.findViewById(R.id.btn_close);
        img_close = (ImageView) root.findViewById(R.id.img_close);
        // The clear icon starts hidden to match the initially empty query.
        img_close.setVisibility(View.GONE);
        et_input.setHint(root.getResources().getString(R.string.TXT_Search_Program));

        et_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newValue = s.toString();

                // The clear icon is visible only while the field holds text.
                if(s.length() == 0){
                    img_close.setVisibility(View.GONE);
                }else{
                    img_close.setVisibility(View.VISIBLE);
                }
                // Identical text is ignored. A frozen change clears the flag once and updates query
                // without reporting it.
                if(!query.equals(newValue)){
                    if(isFreezed){isFreezed = false; query = newValue;}
                    else{
                        query = s.toString();
                        Bundle b = new Bundle();
                        b.putString("target",query);
                        callback.afterTextChanged(b);
                    }
                }
            }
        });
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                boolean handled = false;
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callback.onSearch();
                    handled = true;
                }
                return handled;
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.close();
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field runs the watcher first, so with query "abc" the callback gets
                // afterTextChanged with target "" and then clear().
                et_input.setText("");
                callback.clear();
            }
        });
    }
    /**
     * Skipping equal text keeps isFreezed from staying set, because the watcher would find no
     * difference from query and a stale flag would swallow the user's next edit. For example, with
     * the field holding "abc", setText("news") freezes, the watcher sets query to "news" and
     * unfreezes, and no callback runs.
     */
    public void setText(String keyword){
        if(!et_input.getText().toString().equals(keyword)){
            isFreezed = true;
            et_input.setText(keyword);
        }
    }
}
