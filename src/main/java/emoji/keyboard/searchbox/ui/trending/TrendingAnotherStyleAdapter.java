/*
 * Pages a list of trending keyword items for a list view, nine per page, and binds each row to the
 * item's keyword and an image loaded through Glide. Callers set items, call updatePageCount to get
 * the page count and a random start page, and call nextPage to advance in a loop. Row positions
 * map to items through getField, which adds the page offset and wraps past the end with a modulo.
 * getItemData packs the keyword and image into a two-element list, which both getItem and getView
 * use.
 */
package emoji.keyboard.searchbox.ui.trending;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.TrendingAnotherStyleSearchKeywordItem;
import com.miriria.promotion.util.PromotionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TrendingAnotherStyleAdapter extends BaseAdapter{

    private static final String TAG = TrendingAnotherStyleAdapter.class.getSimpleName();

    /**
     * The trending word source enum
     */
    public static enum TrendingAnotherStyleWordSource {
        google, define
    }

    private Context context;

    /**
     * Zero-based current page, held below pageCount once pageCount is positive.
     */
    int page = 0;
    int pageCount = 0;

    /**
     * Must be set before the adapter is queried, because getCount and getField read its size
     * directly.
     */
    List<TrendingAnotherStyleSearchKeywordItem> items;

    public TrendingAnotherStyleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions on the current page, so after nextPage the same id names a
        // different item.
        return position;
    }

    /**
     * With 3 pages, page 2 returns to 0; with no pages, page stays 0.
     */
    public final void nextPage() {
        page++;
        page = Math.max(0, page);
        page = Math.min(page, pageCount);
        if (page == pageCount) {
            page = 0;
        }
        notifyDataSetChanged();
    }

    public final void updatePageCount() {
        // Ceiling of size / 9: 20 items give 2 + 1 = 3 pages.
        pageCount = (items.size() / 9) + (items.size() % 9 == 0 ? 0 : 1);
        if (pageCount > 0) {
            page = new Random().nextInt(pageCount);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Every page but the last shows nine rows. With 20 items the last page shows 20 - 18 = 2.
        // With 5 items the single page still shows nine, and rows 5 to 8 wrap to items 0 to 3.
        int count = items.size() == 0 ? 0 : 9;
        if (page == (pageCount - 1) && page != 0) {
            count = items.size() - page * 9;
        }
        count = Math.max(0, count);
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trending_another_style_item,
                    null, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.trending_another_style_image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.trending_another_style_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Index 0 of getItemData is the keyword.
        viewHolder.text.setText(getItemData(position).get(0));
        final ViewHolder finalViewHolder = viewHolder;
        // The image field is parsed as a Uri. R.drawable.image_loaded_by_default is passed twice
        // to the request, and the override size comes from the item dimensions.
        String image = getItemData(position).get(1);
        // Index 1 is the image string, and a null value is passed to load as null instead of being
        // parsed.
        Glide.with(context).load(image == null ? null : Uri.parse(image)).asBitmap()
                .placeholder(R.drawable.image_loaded_by_default)
                .error(R.drawable.image_loaded_by_default)
                .override(PromotionUtils.convertDimension(context.getResources(), (int) context.getResources()
                        .getDimension(R.dimen.search_trending_another_style_image_item_width)), PromotionUtils
                        .convertDimension(context.getResources(), (int) context.getResources().getDimension(R.dimen
                                .search_trending_another_style_image_item_height)))
                // The view target sets the bitmap on the holder's image and replaces its previous request.
                .into(new BitmapImageViewTarget(finalViewHolder.image));
        return convertView;
    }

    static final class ViewHolder {
        ImageView image;
        TextView text;
    }

    /**
     * @param position The index of words item
     * @return TrendingAnotherStyleWordSource
     */
    final TrendingAnotherStyleWordSource getWordSource(int position) {
        TrendingAnotherStyleWordSource source = TrendingAnotherStyleWordSource.google;
        // The source is field 3 of the item, read as a TrendingAnotherStyleWordSource ordinal. An
        // absent or non-numeric value falls back to google, so "1" gives define.
        String data = getField(position, 3);
        if (data != null) {
            try {
                int s = Integer.parseInt(data);
                source = TrendingAnotherStyleWordSource.values()[s];
            } catch (NumberFormatException e) {
            }
        }
        return source;
    }

    /**
     * @param position The index of words item
     * @param field 0: keyword 1: image 2: flag 3: source
     * @return String value of searchKeywordItem
     */
    private String getField(int position, int field) {
        String result = null;
        if(items.size() > 0) {
            // Row 4 on page 2 reads item 22, and with 20 items that wraps to 22 % 20 = 2.
            int index = page * 9 + position;
            if (index >= items.size()) {
                index = index % items.size();
            }
            try {
                // Any field number other than 0 to 3 leaves the result null.
                if(field == 0) {
                    result = items.get(index).keyword;
                }else if(field == 1) {
                    result = items.get(index).image;
                }else if(field == 2) {
                    result = items.get(index).flag;
                }else if(field == 3) {
                    result = items.get(index).source;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }
        return result;
    }

    /**
     * Returns a new list of exactly two strings, keyword then image, and either may be null.
     */
    public final List<String> getItemData(int position) {
        List<String> list = new ArrayList<>();
        String keyword  = getField(position, 0);
        String image  = getField(position, 1);
        list.add(keyword);
        list.add(image);
        return list;
    }
}
