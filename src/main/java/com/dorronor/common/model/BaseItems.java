package com.dorronor.common.model;

import java.util.List;

/** A list answer: {"items": [...]}. */
public class BaseItems<T> {
    public List<T> items;
}
