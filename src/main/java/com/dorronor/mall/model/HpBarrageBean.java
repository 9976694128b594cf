package com.dorronor.mall.model;

/** The "barrage" module: show_face "1" shows the buyer's photo. */
public class HpBarrageBean {
    public String show_face;
}
