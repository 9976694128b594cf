package com.dorronor.common.model;

import java.util.ArrayList;
import java.util.List;

/** One life item: a post (life), second-hand goods, job, house or community activity; "from" tells which. */
public class LifeInfoBean {
    public String life_id;
    public String from;
    public String uid;
    public String nickname;
    public String face;
    public String title;
    public String content;
    public String cate_title = "";
    public String thumb;
    public String addr;
    public String total_money;
    public String views;
    public String format_dateline;
    public String is_top;
    public String is_follow;
    public String is_zan;
    public String zan;
    public String comments;
    public String type;
    public String link;
    public InherentAttr inherent_attr;
    public Hongbao hongbao;
    public List<TagInfoBean> tags;
    public List<Media> media = new ArrayList<>();
    public List<CommentInfoBean> comment_items;

    public static class InherentAttr {
        public String salary;
        public String company;
        public String apartment;
        public String area;
        public String price;
        public String end_time;
    }

    public static class Hongbao {
        public String hongbao_id;
        public String hongbao_amount;
        public String title;
    }

    public static class Media {
        public String media;
    }

    public static class CommentInfoBean {
        public String nickname;
        public String content;
    }
}
