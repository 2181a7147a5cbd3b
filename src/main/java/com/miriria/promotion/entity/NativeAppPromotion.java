/*
 * Promotion record that PromotionUtils parses from JSON with Gson and that can also be written to
 * a Parcel. compareTo works as an equality test, not an ordering. It returns 1 when toggle, apppkg
 * and all three arrays match, and 0 otherwise, including when the other record is null.
 */
package com.miriria.promotion.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class NativeAppPromotion implements Parcelable, Comparable<NativeAppPromotion> {

    /**
     * Returns 1 when both promotions hold the same data, otherwise 0.
     */
    @Override
    public int compareTo(NativeAppPromotion other) {
        if(other != null){
            if(!toggle.equals(other.toggle))
                return 0;

            if(!apppkg.equals(other.apppkg))
                return 0;

            if(!compareArray(showpkgs, other.showpkgs))
                return 0;

            if(!compareArray(hidepkgs, other.hidepkgs))
                return 0;

            if(!compareArray(imageurls, other.imageurls))
                return 0;

            return 1;
        }

        return 0;
    }

    /**
     * Array equality that handles null and keeps order: two nulls match and a single null does
     * not. Otherwise the elements are compared pairwise with equals, so ["a","b"] and ["b","a"]
     * differ.
     */
    private boolean compareArray(String[] arr1, String[] arr2){
        if(arr1 == null && arr2 == null)
            return true;

        if(arr2 != null && arr1 == null)
            return false;

        if(arr2 == null)
            return false;

        List list1 = Arrays.asList(arr1);
        List list2 = Arrays.asList(arr2);

        return list1.equals(list2);
    }

    public String toggle = "";

    public String apppkg = "";

    public String[] showpkgs;

    public String[] hidepkgs;

    public String[] imageurls;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misaligns every later field.
     */
    protected NativeAppPromotion(Parcel in) {
        toggle = in.readString();
        apppkg = in.readString();
        showpkgs = in.createStringArray();
        hidepkgs = in.createStringArray();
        imageurls= in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toggle);
        dest.writeString(apppkg);
        dest.writeStringArray(showpkgs);
        dest.writeStringArray(hidepkgs);
        dest.writeStringArray(imageurls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NativeAppPromotion> CREATOR = new Creator<NativeAppPromotion>() {
        @Override
        public NativeAppPromotion createFromParcel(Parcel source) {
            return new NativeAppPromotion(source);
        }

        @Override
        public NativeAppPromotion[] newArray(int size) {
            return new NativeAppPromotion[size];
        }
    };
}
