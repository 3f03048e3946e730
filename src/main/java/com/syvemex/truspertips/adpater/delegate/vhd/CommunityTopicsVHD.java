package com.syvemex.truspertips.adpater.delegate.vhd;

/**
 * The community page's strip of tip topics; same strip as the shop's categories, where a tap on a
 * topic opens its tips.
 */
public class CommunityTopicsVHD extends ShopCategoriesHorizontalVHD {
}
