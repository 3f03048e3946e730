package com.syvemex.truspertips.network.converter;

/**
 * The signed-in user's own profile; read like UserDataResponse.
 */
public class UserDataCacheResponse extends UserDataResponse {
}
