/*
 * Adds no fields to HpListModuleBean; the recommend module parses into the same shape.
 */
package com.dorronor.mall.model;

public class HpRecommendBean extends HpListModuleBean {
}
