package com.yahoo.search.yhssdk.interfaces;

import android.view.View;
import android.widget.EditText;

/**
 * The search bar: the field the query is typed in and the button that clears it.
 */
public interface ISearchViewHolder {

    EditText getSearchEditText();

    View getClearTextButton();
}
