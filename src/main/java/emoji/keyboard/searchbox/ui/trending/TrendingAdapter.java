/*
 * Pages a list of colon-separated trending entries for a list view, ten per page, and binds each
 * row to its word, an optional thumbnail and an optional hot-level icon. The words list must be
 * set and updatePageCount called before the view asks for a count. updatePageCount picks a random
 * starting page, and nextPage steps through the pages in a loop. Every lookup goes through
 * getWordPart, which maps a row position on the current page to an entry and wraps round with a
 * modulo, so a short page repeats entries from the start.
 */
package emoji.keyboard.searchbox.ui.trending;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brinefen.keyboard.R;
import com.miriria.promotion.util.PromotionUtils;

import java.util.List;
import java.util.Random;

public class TrendingAdapter extends BaseAdapter {

    private static final String TAG = TrendingAdapter.class.getSimpleName();

    /**
     * Used to inflate rows, start Glide requests and read dimension and integer resources.
     */
    Context context;
    /**
     * Zero-based current page, kept between 0 and pageCount - 1 once pageCount is positive.
     */
    int page = 0;
    int pageCount = 0;

    /**
     * Each entry is "word", "word:level" or "word:level:source". Level is a HotWordLevel ordinal
     * and source is a TrendingWordSource ordinal.
     */
    List<String> words;
    /**
     * Image URLs that run parallel to words; thumbnails are loaded only when both lists have the
     * same size.
     */
    List<String> images;
    int minWidth = 0;
    /**
     * When positive, it caps the text width of rows that show a hot icon.
     */
    int maxWidth = 0;

    public TrendingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getWordPart(position, 0);
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Clamping keeps page between 0 and pageCount, and reaching pageCount wraps to the first page.
     * With pageCount 3, page 2 goes to 0; with pageCount 0, page stays 0.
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
        // Ceiling of size / 10: 23 words give 2 + 1 = 3 pages, and 20 words give exactly 2.
        pageCount = (words.size() / 10) + (words.size() % 10 == 0 ? 0 : 1);
        if (pageCount > 0) {
            // The starting page is random, so each refresh can open on a different page. With no
            // words, page keeps its previous value.
            page = new Random().nextInt(pageCount);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Every page but the last reports ten rows. With 23 words the last page (2) shows 23 - 20
        // = 3. With 7 words there is one page, and page 0 is never shortened, so ten rows show and
        // rows 7 to 9 wrap round to words 0 to 2.
        int count = words.size() == 0 ? 0 : 10;
        if (page == (pageCount - 1) && page != 0) {
            count = words.size() - page * 10;
        }
        count = Math.max(0, count);
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row brings its holder in its tag, so child views are looked up once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trending_item,
                    null, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.trending_image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.trending_text);
            viewHolder.hotIcon = (ImageView) convertView
                    .findViewById(R.id.trending_hot_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The thumbnail is only touched when images lines up one to one with words.
        if (null != images && images.size() > 0 && images.size() == words.size()) {
            int index = page * 10 + position;
            if (index >= images.size()) {
                index = index % images.size();
            }
            final String url = images.get(index);
            // The URL is stored on the view so that a late callback from an earlier binding of
            // this recycled row can be recognised and dropped.
            viewHolder.thumbnail.setTag(R.id.trending_image, url);
            if (!TextUtils.isEmpty(url)) {

                final ViewHolder finalViewHolder = viewHolder;
                // The target size is the item width and height dimensions, each passed through
                // PromotionUtils.convertDimension.
                Glide.with(context).load(url).asBitmap()
                        .into(new SimpleTarget(PromotionUtils.convertDimension(context.getResources(), (int) context.getResources()
                                .getDimension(R.dimen.search_trending_image_item_width)), PromotionUtils.convertDimension
                                (context.getResources(), (int) context.getResources().getDimension(R.dimen
                                        .search_trending_image_item_height))) {
                            @Override
                            public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                // Drops the bitmap if the row has since been rebound to another
                                // URL.
                                if (!url.equals(finalViewHolder.thumbnail.getTag(R.id.trending_image))) {
                                    return;
                                }
                                Bitmap bitmap = (Bitmap) resource;
                                finalViewHolder.thumbnail.setImageBitmap(bitmap);
                                finalViewHolder.thumbnail.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                // An empty URL hides the thumbnail.
                viewHolder.thumbnail.setVisibility(View.GONE);
            }
        }

        int hotIconResId = getHotIconResource(position);
        if (hotIconResId == -1) {
            viewHolder.hotIcon.setVisibility(View.GONE);
        } else {
            viewHolder.hotIcon.setImageResource(hotIconResId);
            viewHolder.hotIcon.setVisibility(View.VISIBLE);
            if (maxWidth > 0) {
                viewHolder.text.setMaxWidth(maxWidth);
            }
        }
        // The text budget depends on which images take room. With both shown it gets the base max
        // width; with only one shown it also gets the missing image's width; with neither shown
        // the word is set in full.
        if (viewHolder.hotIcon.getVisibility() == View.VISIBLE
                && viewHolder.thumbnail.getVisibility() == View.VISIBLE) {
            int maxCount = context.getResources().getInteger(
                    R.integer.search_trending_textview_item_max_width);
            viewHolder.text.setText(ellipsize(getWordPart(position, 0), maxCount));
        } else if (viewHolder.hotIcon.getVisibility() == View.VISIBLE) {
            int maxCount = context.getResources().getInteger(
                    R.integer.search_trending_textview_item_max_width)
                    + context.getResources().getInteger(
                    R.integer.search_trending_icon_item_width);
            viewHolder.text.setText(ellipsize(getWordPart(position, 0), maxCount));
        } else if (viewHolder.thumbnail.getVisibility() == View.VISIBLE) {
            int maxCount = context.getResources().getInteger(
                    R.integer.search_trending_textview_item_max_width)
                    + context.getResources().getInteger(
                    R.integer.search_trending_img_item_width);
            viewHolder.text.setText(ellipsize(getWordPart(position, 0), maxCount));
        } else {
            viewHolder.text.setText(getWordPart(position, 0));
        }
        return convertView;
    }

    /**
     * @param position The index of words item
     * @return resId of the hot level icon of the word item, or -1 if none
     */
    private int getHotIconResource(int position) {
        // Level 0 (none), levels beyond high, and a missing or non-numeric part all give -1, which
        // hides the icon; for example "cat:2" maps to middle.
        int resId = -1;
        String data = getWordPart(position, 1);
        if (data != null) {
            try {
                int level = Integer.parseInt(data);
                if (level < HotWordLevel.values().length) {
                    HotWordLevel hewWordLevel = HotWordLevel.values()[level];
                    switch (hewWordLevel) {
                        case low:
                            resId = R.drawable.ic_search_trending_hot_l;
                            break;

                        case middle:
                            resId = R.drawable.ic_search_trending_hot_m;
                            break;

                        case high:
                            resId = R.drawable.ic_search_trending_hot_h;
                            break;

                        default:
                            break;
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
        return resId;
    }

    /**
     * @param position The index of words item
     * @return word source
     */
    final TrendingWordSource getWordSource(int position) {
        TrendingWordSource source = TrendingWordSource.google;
        // The source is the third colon field. A missing or non-numeric part falls back to google,
        // so "cat:1:1" gives define and "cat:1" gives google.
        String data = getWordPart(position, 2);
        if (data != null) {
            try {
                int s = Integer.parseInt(data);
                source = TrendingWordSource.values()[s];
            } catch (NumberFormatException e) {
            }
        }
        return source;
    }

    /**
     * @param position The index of words item
     * @param part The part of the words item, including word, level(optional),
     *            source(optional)
     * @return word
     */
    final String getWordPart(int position, int part) {
        String result = null;
        // Position is relative to the current page, so row 4 on page 2 reads entry 24. An index
        // past the end wraps: with 23 words it reads 24 % 23 = 1.
        int index = page * 10 + position;
        if (index >= words.size()) {
            index = index % words.size();
        }

        if (words.size() > 0) {
            try {
                // Asking for a part the entry lacks, such as the level of a bare "cat", returns
                // null.
                result = TextUtils.split(words.get(index), ":")[part];
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }
        return result;
    }

    /**
     * Fits text into maxWidth as measured by a default Paint. It cuts at the first character that
     * no longer fits and appends "...".
     */
    private static String ellipsize(String text, int maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Paint tp = new Paint();
        String ellipsisStr = "...";
        // Room left for characters after reserving the ellipsis. If "..." measured 12 and maxWidth
        // were 60, characters would be kept while their running total stays within 48.
        float available = maxWidth - tp.measureText(ellipsisStr);
        float sum = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            float w = tp.measureText(chars, i, 1);
            if (available - sum < w) {
                return text.subSequence(0, i) + ellipsisStr;
            }
            sum += w;
        }
        // Text whose characters all fit in the reserved room is returned unchanged.
        return text;
    }

    /**
     * Caches a row's child views on the inflated row's tag.
     */
    static final class ViewHolder {
        ImageView thumbnail;
        TextView text;
        ImageView hotIcon;
    }

    /**
     * The trending word source enum
     */
    public static enum TrendingWordSource {
        google, define
    }

    /**
     * The trending word hot level enum
     */
    enum HotWordLevel {
        none, low, middle, high
    }
}
