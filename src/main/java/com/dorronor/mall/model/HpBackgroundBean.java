package com.dorronor.mall.model;

/** The "background" module: page colour (no '#') and image. */
public class HpBackgroundBean {
    public String background_color;
    public String background;
}
