/*
 * Adds nothing to HpListModuleBean; it gives the rush-buy module its own type.
 */
package com.dorronor.mall.model;

public class HpRushBuyBean extends HpListModuleBean {
}
