/*
 * Runtime retention is what lets ApiFactory.getApi find this annotation on a service interface by
 * reflection.
 */
package com.syvemex.truspertips.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the server a service interface talks to; ApiFactory.getApi reads it (teapot when absent).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiEnv {
    /**
     * Used when the annotation is present but given no value.
     */
    RetrofitApiType value() default RetrofitApiType.teapot;
}
