package com.yahoo.search.yhssdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.interfaces.ISearchViewHolder;

/**
 * The default search bar of the search screen: the query field and its clear button.
 */
public class SearchBarView extends LinearLayout implements ISearchViewHolder {

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditText getSearchEditText() {
        return (EditText) findViewById(R.id.yssdk_search_query);
    }

    @Override
    public View getClearTextButton() {
        return findViewById(R.id.yssdk_clear_text);
    }
}
