/*
 * Same shape as HpListModuleBean, kept as a separate type for the group-buy module.
 */
package com.dorronor.mall.model;

public class HpGroupBuyBean extends HpListModuleBean {
}
