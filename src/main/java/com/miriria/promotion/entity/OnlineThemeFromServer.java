package com.miriria.promotion.entity;

import java.util.List;

/** The themes answer of the online theme service. */
public class OnlineThemeFromServer {
    public List<OnlineThemeInfo> themes;
}
