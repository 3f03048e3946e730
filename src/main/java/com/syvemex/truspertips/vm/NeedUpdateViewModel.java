package com.syvemex.truspertips.vm;

/**
 * One Boolean telling the pages of a screen to reload.
 */
public class NeedUpdateViewModel extends ShareViewModel<Boolean> {
}
