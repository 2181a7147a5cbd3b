package com.miriria.promotion.entity;

import java.util.List;

/** The online sticker answer: the top banner stickers, the sticker list and the keyboard tabs. */
public class StickerList {
    private List<StickerInfo> top_sticker_list;
    private List<StickerInfo> sticker_list;
    private List<StickerTabInFo> sticker_tab_list;

    public List<StickerInfo> getTop_sticker_list() {
        return top_sticker_list;
    }

    public List<StickerInfo> getSticker_list() {
        return sticker_list;
    }

    public List<StickerTabInFo> getSticker_tab_list() {
        return sticker_tab_list;
    }
}
