package com.dorronor.common.listener;

/** An event a list item raises; subclasses name the types. */
public class ItemEvent {
    public final int type;

    public ItemEvent(int type) {
        this.type = type;
    }
}
