package com.yahoo.search.yhssdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A SuggestionQuery object representing a user input query that can contain both display name and the actual
 * query string.
 */
public class SuggestionQuery implements Parcelable {
    public String queryText;

    public String displayText;

    /**
     * Reads in the same order writeToParcel writes: queryText, then displayText. Changing one
     * order requires changing the other.
     */
    public SuggestionQuery(Parcel parcel) {
        queryText = parcel.readString();
        displayText = parcel.readString();
    }

    /**
     * Constructor for the SuggestionQuery object.
     * @param queryText The user input query
     */
    public SuggestionQuery(String queryText) {
        // displayText stays null with this constructor.
        this.queryText = queryText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queryText);
        dest.writeString(displayText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SuggestionQuery> CREATOR = new Creator() {
        public SuggestionQuery createFromParcel(Parcel parcel) {
            return new SuggestionQuery(parcel);
        }

        public SuggestionQuery[] newArray(int size) {
            return new SuggestionQuery[size];
        }
    };
}
