/*
 * Shares one lazily created Integer live value, with ShareViewModel's release rules.
 */
package com.syvemex.truspertips.vm;

public class CartNumberViewModel extends ShareViewModel<Integer>  {}
