package com.android.inputmethod.latin.kkuirearch.views.customspinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinefen.keyboard.R;

import java.util.List;

/**
 * A text that shows the selected item; a click drops down a list of the other items. The list
 * hides the selected item (see SkipFirstListAdapter), and onItemClickListener gets the index of the
 * chosen item in the list given to setItems.
 */
public class NiceSpinner extends TextView {

    public AdapterView.OnItemClickListener onItemClickListener;

    private final ListView listView;
    private final PopupWindow popupWindow;
    private BaseSpinnerAdapter adapter;
    private int selectedIndex;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setClickable(true);

        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list hides the selected item, so later positions are one further on.
                if (position >= selectedIndex) {
                    position++;
                }
                select(position);
                popupWindow.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(listView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.spinner_drop_down_bg)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCount() > 0 && !popupWindow.isShowing()) {
                    popupWindow.setWidth(getWidth());
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.showAsDropDown(NiceSpinner.this);
                }
            }
        });
    }

    /** Shows these items, the first one selected. */
    public <T> void setItems(List<T> items) {
        adapter = new SkipFirstListAdapter<>(getContext(), items, getCurrentTextColor());
        listView.setAdapter(adapter);
        select(0);
    }

    private void select(int index) {
        selectedIndex = index;
        adapter.setSkipPosition(index);
        adapter.notifyDataSetChanged();
        setText(adapter.getItemAt(index).toString());
    }

    /** The selected item as text, or null before setItems. */
    public String getSelectedContent() {
        return adapter == null ? null : adapter.getItemAt(selectedIndex).toString();
    }
}
