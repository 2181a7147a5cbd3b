package com.android.inputmethod.keyboard;

import java.util.ArrayList;

/**
 * One page of the symbol panel, as stored in the symbol list (JSON): its title and its symbols.
 */
public final class Symbol {
    public String name;
    public ArrayList<String> contents;
}
