package com.miriria.promotion.entity;

import java.util.List;

/** Apps promoted on the recent emoji page. */
public class EmojiPromApps {
    public List<AppInfo> applist;

    public static class AppInfo {
        public String title;
        public String icon;
        public String package_name;
        /** The promoted version code, as a string. */
        public String version;
    }
}
