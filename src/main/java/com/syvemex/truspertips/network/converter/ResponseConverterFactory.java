/*
 * Connects the app's reply converters to Retrofit. responseBodyConverter filters by annotation and
 * return type, and createConverter builds and configures one converter per method, from the
 * annotation's values or the factory's defaults. Returning null lets Retrofit try the next
 * registered factory.
 */
package com.syvemex.truspertips.network.converter;

import com.google.gson.Gson;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.annotations.OriginalResponseConverter;
import com.syvemex.truspertips.network.annotations.ResponseConverter;
import com.syvemex.truspertips.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds, for each method returning a MarketPlaceHttpResponseResult, the converter its
 * ResponseConverter annotation names (AutoHttpResponseConverter when none), set up with the
 * server type, payload class and list flag. Other return types are left to the next factories.
 */
public class ResponseConverterFactory extends Converter.Factory {

    private final Gson gson;
    /**
     * This is used only for methods without a ResponseConverter. An annotated method uses the
     * annotation's typ instead.
     */
    private final String defaultTyp;

    public ResponseConverterFactory(Gson gson, String defaultTyp) {
        this.gson = gson;
        this.defaultTyp = defaultTyp;
    }

    public static ResponseConverterFactory create(Gson gson, String defaultTyp) {
        return new ResponseConverterFactory(gson, defaultTyp);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        ResponseConverter responseConverter = null;
        for (Annotation annotation : annotations) {
            // OriginalResponseConverter wins in any position, even after a ResponseConverter, and
            // leaves the method to other factories.
            if (annotation instanceof OriginalResponseConverter) {
                return null;
            }
            if (annotation instanceof ResponseConverter) {
                responseConverter = (ResponseConverter) annotation;
            }
        }
        // This is checked after the loop, so a ResponseConverter on a method that returns another
        // type is ignored.
        if (type != MarketPlaceHttpResponseResult.class) {
            return null;
        }
        return createConverter(responseConverter, defaultTyp, gson);
    }

    /**
     * Without an annotation the result is an AutoHttpResponseConverter with Object as the payload
     * class, no list flag, and defaultTyp.
     */
    public static AbstractResponseConverter<?> createConverter(ResponseConverter annotation, String defaultTyp, Gson gson) {
        Class<? extends AbstractResponseConverter> converterClass = AutoHttpResponseConverter.class;
        Class<?> clazz = Object.class;
        boolean list = false;
        String typ = defaultTyp;
        if (annotation != null) {
            converterClass = annotation.converter();
            clazz = annotation.clazz();
            list = annotation.list();
            typ = annotation.typ();
        }
        AbstractResponseConverter<?> converter;
        try {
            // newInstance needs a public no-argument constructor. A class that cannot be created
            // is logged and replaced with AutoHttpResponseConverter, so the call still gets a
            // converter.
            converter = converterClass.newInstance();
        } catch (Exception e) {
            LogUtils.w("ResponseConverterFactory", "Cannot create " + converterClass + ": " + e);
            converter = new AutoHttpResponseConverter();
        }
        converter.setTyp(typ).setGson(gson);
        // Only AutoHttpResponseConverter and its subclasses take clazz and list. Other converters
        // get only typ and gson.
        if (converter instanceof AutoHttpResponseConverter) {
            AutoHttpResponseConverter autoConverter = (AutoHttpResponseConverter) converter;
            // An annotation without clazz keeps the type the converter picks itself.
            if (clazz != Object.class) {
                // A primitive class such as int.class becomes Integer.class before it is used.
                autoConverter.setClazz(boxed(clazz));
            } else {
                autoConverter.setDefaultClazz(Object.class);
            }
            // A false flag is never pushed, so a subclass that turns list mode on for itself keeps
            // it.
            if (list) {
                autoConverter.setList(true);
            }
        }
        return converter;
    }

    /**
     * Covers int, long, boolean, double and float. Other primitives and all reference types come
     * back unchanged.
     */
    private static Class<?> boxed(Class<?> clazz) {
        if (clazz == int.class) return Integer.class;
        if (clazz == long.class) return Long.class;
        if (clazz == boolean.class) return Boolean.class;
        if (clazz == double.class) return Double.class;
        if (clazz == float.class) return Float.class;
        return clazz;
    }
}
