/*
 * Holds one live UserWishList value through ShareViewModel's lazy storage.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.model.marketplace.UserWishList;

public class UserWishListViewModel extends ShareViewModel<UserWishList> {

}
