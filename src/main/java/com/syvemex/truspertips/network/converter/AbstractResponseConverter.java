/*
 * Holds the settings every reply converter shares. Chained setters fill them in right after the
 * factory creates the converter, before any reply is converted.
 */
package com.syvemex.truspertips.network.converter;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Base of the reply converters chosen by the ResponseConverter annotation. isTeashop is set for
 * replies that carry the teashop envelope; gson parses beans without a JSONObject constructor.
 */
public abstract class AbstractResponseConverter<T> implements Converter<ResponseBody, T> {

    protected boolean isTeashop;
    protected String typ;
    protected Gson gson = new Gson();

    public AbstractResponseConverter<T> setTyp(String typ) {
        this.typ = typ;
        // Any other typ, including null, leaves isTeashop false.
        this.isTeashop = "teashop".equals(typ);
        return this;
    }

    public AbstractResponseConverter<T> setGson(Gson gson) {
        // A null argument keeps the current instance, so this setter never makes gson null.
        if (gson != null) {
            this.gson = gson;
        }
        return this;
    }

    @Override
    public abstract T convert(ResponseBody value) throws IOException;
}
