package com.syvemex.truspertips.adpater.delegate.vhd;

/**
 * One expert tip card in the shop feed: the same playing card as NewExpertTipVHD, registered on
 * its own so the feed can space it apart.
 */
public class ExpertTipVHD extends NewExpertTipVHD {
}
