// Stand-in for the caller-ID SDK, which no registry serves: a list of option labels, each row with a
// radio button (id 2000) before its label; a tap reports the option.
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.List;

public class WICAdapter extends ArrayAdapter<String> {
    public interface WicOptionListener {
        void onOptionSelected(int position, String label);
    }

    public WicOptionListener optionListener;

    public WICAdapter(Context context, List<String> labels) {
        super(context, android.R.layout.simple_list_item_1, labels);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout view = new LinearLayout(getContext());
        RadioButton radio = new RadioButton(getContext());
        radio.setId(2000);
        radio.setClickable(false);
        radio.setFocusable(false);
        view.addView(radio);
        view.addView(super.getView(position, null, view));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.onOptionSelected(position, getItem(position));
                }
            }
        });
        return view;
    }
}
