package com.dorronor.common.listener;

/** A click on a list item: its position and the item. */
public interface BaseListener<T> {
    void onItemClick(int position, T item);
}
