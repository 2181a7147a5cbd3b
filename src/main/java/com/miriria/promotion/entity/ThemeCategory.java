package com.miriria.promotion.entity;

import java.util.List;

/** The categories answer of the online theme service. */
public class ThemeCategory {
    public List<CategoryInfo> category;
}
