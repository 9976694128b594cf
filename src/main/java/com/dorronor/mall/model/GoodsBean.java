package com.dorronor.mall.model;

import java.util.List;

/** A page of the goods module's list. */
public class GoodsBean {
    public List<HpListModuleBean.ItemBean> items;
    public boolean has_more;
}
