/*
 * Lets several parties watch one scroll view. The constructor takes the view's single
 * OnScrollChangeListener slot for a fan-out, which passes each change to the added listeners in
 * the order they were added.
 */
package com.dorronor.mall.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

/** A NestedScrollView that reports its scroll changes to any number of listeners. */
public class SuperNestedScrollView extends NestedScrollView {
    private final List<NestedScrollView.OnScrollChangeListener> listeners = new ArrayList<>();

    public SuperNestedScrollView(Context context) {
        this(context, null);
    }

    public SuperNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later call to setOnScrollChangeListener replaces this fan-out, and the added listeners
        // then stop hearing changes.
        setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            for (NestedScrollView.OnScrollChangeListener l : listeners) l.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    public void addOnScrollChangeListener(NestedScrollView.OnScrollChangeListener listener) {
        // Duplicates are kept, so a listener added twice is called twice for each change.
        listeners.add(listener);
    }
}
