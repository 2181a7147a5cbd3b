package com.miriria.promotion.entity;

/** One online quick response pack of QROnlineInfo. */
public class QROnlineItemInfo {
}
