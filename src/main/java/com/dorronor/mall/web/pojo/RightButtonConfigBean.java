package com.dorronor.mall.web.pojo;

/** A button the page puts at the right of the title bar: its title, the bridge method and its JSON. */
public class RightButtonConfigBean {
    public String title;
    public String function_name;
    public String params;

    @Override
    public String toString() {
        return title == null ? "" : title;
    }
}
