/*
 * Plain holder for the three lists of one backup. Each list is set and read by reference through
 * its getter and setter pair, with nothing copied or checked, so a list stays null until its
 * setter runs.
 */
package com.android.inputmethod.latin.backup.entity;

import com.android.inputmethod.latin.LatinIME;

import java.util.List;

/** The content of a ".bk" backup file: quick responses, clipboard texts and user dictionary words. */
public class BackupData {
    private List<String> quickResponseList;
    private List<LatinIME.ClipText> clipTextList;
    /**
     * Entries compare by word and locale only, so the same word saved from two devices counts as
     * one entry under equals.
     */
    private List<UserDictionary> userDictionaryList;

    public List<String> getQuickResponseList() {
        return quickResponseList;
    }

    public void setQuickResponseList(List<String> quickResponseList) {
        this.quickResponseList = quickResponseList;
    }

    public List<LatinIME.ClipText> getClipTextList() {
        return clipTextList;
    }

    public void setClipTextList(List<LatinIME.ClipText> clipTextList) {
        this.clipTextList = clipTextList;
    }

    public List<UserDictionary> getUserDictionaryList() {
        return userDictionaryList;
    }

    public void setUserDictionaryList(List<UserDictionary> userDictionaryList) {
        this.userDictionaryList = userDictionaryList;
    }
}
