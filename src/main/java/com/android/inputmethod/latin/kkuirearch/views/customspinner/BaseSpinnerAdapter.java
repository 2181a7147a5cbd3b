/*
 * Builds spinner rows for a list that hides one source item. Subclasses supply the count and item
 * lookup, and getView shows each item's toString in the shared text color. Rows are reused through
 * a ViewHolder kept in the row's tag, so the TextView is looked up only when a row is first
 * inflated. skipPosition starts at 0, so unless setSkipPosition is called the first source item is
 * hidden.
 */
package com.android.inputmethod.latin.kkuirearch.views.customspinner;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinefen.keyboard.R;

public abstract class BaseSpinnerAdapter<T> extends BaseAdapter {
    protected Context context;
    protected int textColor;
    protected int skipPosition;

    /**
     * Kept in the row's tag so a recycled row hands back its TextView without another
     * findViewById.
     */
    protected static final class ViewHolder {
        public TextView textView;

        public ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }

    public BaseSpinnerAdapter(Context context, int textColor) {
        this.context = context;
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView textView;
        if(convertView == null) {
            view = View.inflate(context, R.layout.spinner_list_item, null);
            textView = (TextView) view.findViewById(R.id.tv_tinted_spinner);
            // View.setBackground exists only from API 16, so older devices keep the layout's
            // background.
            if(Build.VERSION.SDK_INT >= 16) {
                textView.setBackground(ContextCompat.getDrawable(context, R.color.spinner_drop_down_bg));
            }
            ViewHolder holder = new ViewHolder(textView);
            view.setTag(holder);
        } else {
            view = convertView;
            ViewHolder holder = (ViewHolder) view.getTag();
            textView = holder.textView;
        }

        String value = getItem(position).toString();
        textView.setText(value);
        textView.setTextColor(textColor);

        return view;
    }

    public final void setSkipPosition(int position) {
        skipPosition = position;
    }

    /**
     * Index into the full source list, ignoring the skipped position.
     */
    abstract public T getItemAt(int position);

    @Override
    abstract public int getCount();

    @Override
    abstract public T getItem(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }
}
