/*
 * Caches Integer live values per tag, using ShareListViewModel's lookup and release.
 */
package com.syvemex.truspertips.vm;

public class DelayedUpdateViewModel extends ShareListViewModel<Integer> {
}
