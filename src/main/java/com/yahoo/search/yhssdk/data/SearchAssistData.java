/*
 * Represents one search-assist suggestion: an icon, a styled label, the query, an integer type, a
 * mark value, extra and info strings, a ranking object and an adapter position. Constructors that
 * take a query bold the label past the query's length. compareTo orders items by ranking, with
 * null rankings first. equals and hashCode cover every field except adapterPosition, so moving an
 * item in a list does not change its identity.
 */
package com.yahoo.search.yhssdk.data;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.yahoo.search.yhssdk.interfaces.ComparableSearchItem;
import com.yahoo.search.yhssdk.interfaces.ISearchAssistData;

public class SearchAssistData implements ISearchAssistData, Comparable<SearchAssistData> {
    public Drawable icon;
    public SpannableString label;
    public String query;
    public int type;
    /**
     * Stays 0 unless the five-argument constructor or setMrk sets it; that constructor's int
     * argument is widened to long.
     */
    private long mark = 0;
    private String extra;
    private String info;
    private ComparableSearchItem ranking;
    private int adapterPosition;

    /**
     * The label is wrapped without bolding and query stays null, so getQuery returns null for icon
     * rows.
     */
    public SearchAssistData(Drawable icon, String label, int type, String info) {
        this.icon = icon;
        this.label = new SpannableString(label);
        this.type = type;
        this.info = info;
    }

    public SearchAssistData(String label, String query, int type) {
        this.label = buildLabel(label, query);
        this.query = query;
        this.type = type;
    }

    public SearchAssistData(String label, String query, int type, int mra, String extra) {
        this.label = buildLabel(label, query);
        this.query = query;
        this.type = type;
        this.mark = mra;
        this.extra = extra;
    }

    // Bolds the part of the label that follows the typed query
    private static SpannableString buildLabel(String label, String query) {
        if (label == null) {
            return null;
        }
        SpannableString spannableString = new SpannableString(label);
        if (query != null && label != null && label.length() > query.length()) {
            StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldStyle, query.length(), label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Returns plain text without spans and needs a non-null label.
     */
    public String getText() {
        return label.toString();
    }

    /**
     * Replaces the label with an unstyled copy, so any bolding from buildLabel is lost.
     */
    public void setLabel(String label) {
        this.label = new SpannableString(label);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public long getMrk() {
        return mark;
    }

    public void setMrk(long mrk) {
        this.mark = mrk;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    public String getInfo() {
        return info;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public ComparableSearchItem getRanking() {
        return ranking;
    }

    @Override
    public void setRanking(ComparableSearchItem ranking) {
        this.ranking = ranking;
    }

    @Override
    public int getAdapterPosition() {
        return adapterPosition;
    }

    @Override
    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    @Override
    public int compareTo(SearchAssistData another) {
        if (this.ranking == null) {
            if (another.getRanking() != null) {
                return -1;
            } else {
                return 0;
            }
        } else {
            if (another.getRanking() != null) {
                return this.ranking.compareTo(another.getRanking());
            } else {
                return 1;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchAssistData that = (SearchAssistData) o;

        if (mark != that.mark) return false;
        if (type != that.type) return false;
        if (extra != null ? !extra.equals(that.extra) : that.extra != null) return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        if (info != null ? !info.equals(that.info) : that.info != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (ranking != null ? !ranking.equals(that.ranking) : that.ranking != null) return false;
        if (query != null ? !query.equals(that.query) : that.query != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (query != null ? query.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        // Folds the 64-bit mark into an int by XORing its high and low halves, the same approach
        // Long.hashCode uses.
        result = 31 * result + (int) (mark ^ (mark >>> 32));
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (ranking != null ? ranking.hashCode() : 0);
        return result;
    }
}
