/*
 * Carries per-method reading instructions. RUNTIME retention keeps them on the method at run time,
 * so a converter factory can read them from a method's annotations when it builds the reply
 * converter.
 */
package com.syvemex.truspertips.network.annotations;

import com.syvemex.truspertips.network.converter.AbstractResponseConverter;
import com.syvemex.truspertips.network.converter.AutoHttpResponseConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells the converter factory how to read a method's reply into a MarketPlaceHttpResponseResult:
 * typ is the server ("teapot", "teashop", "teadoc", "heydoctor"; "teashop" replies carry the
 * error/errorCode/data envelope), converter the class that parses the body, clazz the payload
 * type and list whether the payload is a list of clazz.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResponseConverter {
    String typ() default "teapot";

    /**
     * Methods that name no payload type keep this Object.class default, as the delete and
     * mark-as-read calls do.
     */
    Class<?> clazz() default Object.class;

    /**
     * Left unset, AutoHttpResponseConverter applies. The teashop services rely on this for every
     * method except the product lists.
     */
    Class<? extends AbstractResponseConverter> converter() default AutoHttpResponseConverter.class;

    boolean list() default false;
}
