/*
 * Adds nothing to HpListModuleBean; it only gives the bargain module its own type.
 */
package com.dorronor.mall.model;

public class HpBargainBean extends HpListModuleBean {
}
