/*
 * Caches Product live values per tag, using ShareListViewModel's lookup and release.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.model.marketplace.Product;

public class ProductViewModel extends ShareListViewModel<Product> {

}
