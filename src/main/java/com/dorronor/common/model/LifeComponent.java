package com.dorronor.common.model;

import java.util.ArrayList;
import java.util.List;

/** The "lifelist" home module: the first page of life items of one kind (lifefrom). */
public class LifeComponent {
    public String lifefrom = "";
    public String comment = "";
    public String life_title;
    public List<LifeInfoBean> items = new ArrayList<>();
}
