// Stand-in for the caller-ID SDK, which no registry serves: the caller card of the in-call window: name and address lines.
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WIContactView extends LinearLayout {
    private final TextView nameView;
    private final TextView addressView;

    public WIContactView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        addressView = new TextView(context);
        addView(nameView);
        addView(addressView);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setAddress(String address) {
        addressView.setText(address);
    }

    public void setSearchInfo(boolean spam, boolean business, String number) {
    }

    public void setWicContactView(boolean wic) {
    }

    public void refresh() {
        invalidate();
    }
}
