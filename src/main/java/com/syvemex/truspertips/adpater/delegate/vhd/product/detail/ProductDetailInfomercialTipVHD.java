package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import com.syvemex.truspertips.adpater.delegate.vhd.NewExpertTipVHD;

/**
 * The product's infomercial tip (a MessageData) shown as a playing tip card.
 */
public class ProductDetailInfomercialTipVHD extends NewExpertTipVHD {
}
