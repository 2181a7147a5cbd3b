package com.yahoo.search.yhssdk.data;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yahoo.search.yhssdk.YssdkAssistItemBinding;
import com.yahoo.search.yhssdk.ui.view.SearchActivity;
import com.yahoo.search.yhssdk.util.FontUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * SearchAssistAdapter object shows the search assist items, grouped by their source.
 */
public class SearchAssistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<SearchAssistData> items;

    /**
     * A TreeMap keeps group keys sorted, so groups always display in ascending key order no matter
     * which source answered first.
     */
    TreeMap groupsByKey;

    private final Context context;

    private int layoutResId;

    private String logTag = SearchAssistAdapter.class.getSimpleName();

    public SearchAssistAdapter(Context context, int resId) {
        this.context = context;
        this.items = new ArrayList<>();
        this.groupsByKey = new TreeMap<>();
        this.layoutResId = resId;
    }

    /**
     * Creates view from layout resource id and binding it.
     * @param parentView Parent ViewGroup
     * @param viewType Which type of view is requested
     * @return ViewHolder binding view
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        ViewDataBinding binding = android.databinding.DataBindingUtil.inflate(
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), layoutResId, parentView, false);
        if (binding instanceof YssdkAssistItemBinding) {
            YssdkAssistItemBinding assistBinding = (YssdkAssistItemBinding) binding;
            assistBinding.yssdkAdd.setTypeface(FontUtils.getTypeface(context));
            assistBinding.yssdkTrendingIcon.setTypeface(FontUtils.getTypeface(context));
        }
        return new BindingViewHolder(binding);
    }

    /**
     * Binds the item at the given position to the view holder.
     * @param viewHolder Basic list item
     * @param position Position of the item in the Adapter
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BindingViewHolder holder = (BindingViewHolder) viewHolder;
        SearchAssistData data = items.get(position);
        // Records the bound position on the item itself.
        data.setAdapterPosition(position);
        if (holder.binding instanceof YssdkAssistItemBinding) {
            YssdkAssistItemBinding assistBinding = (YssdkAssistItemBinding) holder.binding;
            assistBinding.setAssist(data);
            // The adapter's context must be a SearchActivity, or this cast fails.
            assistBinding.setHandler((SearchActivity) context);
        } else {
            // Other binding classes are reached by reflection. On failure the trace is printed and
            // the row is still executed with whatever was bound.
            try {
                holder.binding.getClass().getMethod("setAssist", new Class[]{SearchAssistData.class}).invoke(
                        holder.binding, data);
                holder.binding.getClass().getMethod("setHandler", new Class[]{SearchActivity.class}).invoke(
                        holder.binding, context);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        holder.binding.executePendingBindings();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Gets number of items in adapter
     * @return Items
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Update list of result ArrayList items to adapter.
     * @param result Taken in type SearchAssistResult
     */
    public final void updateResults(SearchAssistResult result) {
        final ArrayList<? extends Object> items = result.items;
        int groupKey = result.metaData.groupKey;
        // A new result for an existing key replaces that group's previous rows.
        this.groupsByKey.put(groupKey, items);
        this.items.clear();
        for (final Object key : groupsByKey.keySet()) {
            // A separator row goes before each group except when nothing has been added yet.
            // Example: groups of 3 and 2 rows give 3 + 1 + 2 = 6 items. An empty group after
            // others still adds a separator.
            if (this.items.size() > 0) {
                SearchAssistData assistData = new SearchAssistData(null, null, 8);
                this.items.add(assistData);
            }
            // Every group must hold SearchAssistData rows, or binding fails when they are read
            // back.
            this.items.addAll((ArrayList<SearchAssistData>) groupsByKey.get(key));
        }
        notifyDataSetChanged();
    }

    /**
     * Drops every row and group.
     */
    public final void clear() {
        items.clear();
        groupsByKey.clear();
        notifyDataSetChanged();
    }

    /**
     * ViewHolder pattern
     */
    public static final class BindingViewHolder extends RecyclerView.ViewHolder {
        ViewDataBinding binding;

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
