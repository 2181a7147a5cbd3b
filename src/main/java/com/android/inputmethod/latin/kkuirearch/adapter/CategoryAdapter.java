/*
 * Shows category entries as list rows, each with a description and an icon loaded by Glide. Row
 * views are reused through a holder stored in the view's tag.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.CategoryInfo;

import java.util.List;

public final class CategoryAdapter extends ListAdapter2<CategoryInfo>
{

    public CategoryAdapter(Context context, List<CategoryInfo> items)
    {
        super(context, items);
    }

    @Override
    public final View createView(final int position, View convertView, ViewGroup parent)
    {
        CategoryViewHolder holder;
        // Inflates and caches child views only for a new row; a recycled row returns its holder
        // through getTag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.category_item, parent, false);
            holder = new CategoryViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.category_des);
            holder.image = (ImageView) convertView.findViewById(R.id.category_image);
            convertView.setTag(holder);

        }
        else
            holder = (CategoryViewHolder) convertView.getTag();
        holder.description.setText(items.get(position).getDes());
        // The first row gets its own text style. The style is set on every bind, so a recycled
        // first row does not keep that style at a later position.
        holder.description.setTextAppearance(context, position == 0 ? R.style.category_item_text_style : R.style.category_item_text_normal_style);
        Glide.with(context).load(items.get(position).getIcon())
                .placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(holder.image);
        return convertView;
    }

    static final class CategoryViewHolder
    {
        ImageView image;
        TextView description;
    }
}
