package com.android.inputmethod.latin.backup.entity;

import android.text.TextUtils;

/**
 * One word of the system user dictionary. Two entries are equal when word and locale match; the id
 * is the row id on the device it came from and takes no part.
 */
public class UserDictionary {
    private String id;
    private String word;
    private String locale;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserDictionary)) {
            return false;
        }
        UserDictionary other = (UserDictionary) o;
        return TextUtils.equals(word, other.word) && TextUtils.equals(locale, other.locale);
    }

    @Override
    public int hashCode() {
        return (word == null ? 0 : word.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
    }
}
