package com.brinefen.keyboard.event;

/**
 * Posted on the EventBus when the user answers a compulsory upgrade prompt.
 */
public class CompulsoryUpgradeEvent {
}
