package com.dorronor.common.model;

public class TagInfoBean {
    public String color;
    public String title;
}
