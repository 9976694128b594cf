/*
 * An open flag plus one announcement with its title and link.
 */
package com.dorronor.waimai.model;

public class HomeGonggaoBean {
    public String open;
    public GonggaoBean gonggao;

    public static class GonggaoBean {
        public String title;
        public String link;
    }
}
