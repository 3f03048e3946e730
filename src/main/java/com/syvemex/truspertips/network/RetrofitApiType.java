/*
 * Lists the five servers an ApiEnv annotation can bind a service to.
 */
package com.syvemex.truspertips.network;

/**
 * The servers a Retrofit service can be bound to with {@link ApiEnv}.
 */
public enum RetrofitApiType {
    teapot,
    teashop,
    teadoc,
    heydoctor,
    klaviyo
}
