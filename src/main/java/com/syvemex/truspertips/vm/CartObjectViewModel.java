package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.model.marketplace.CartObject;

/**
 * 公共车模型, 使用方式
 *    SingleViewModelProviders.ofViewModel(CartObjectViewModel.class).getLiveData()
 *
 * 需要注意的是, 该类, 如果setValue, 默认是通知所有的listener
 */
public class CartObjectViewModel extends ShareViewModel<CartObject> {

}
