/*
 * Declares conversion from a bean to a JSONObject, and a parser base class that routes each JSON
 * item to one factory method.
 */
package com.syvemex.truspertips.api.netbean;

import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONObject;

/**
 * A bean that can be turned back into the JSON the server takes.
 */
public interface TaJsonifyInterface {

    JSONObject toJsonForPost();

    /**
     * Builds one bean from one JSON value; usable wherever a TrusperUtils.JSONItemParser is taken.
     */
    abstract class Instantiator<T> implements TrusperUtils.JSONItemParser<T> {

        public abstract T onInstantiate(Object data);

        @Override
        public T parse(JSONObject item) {
            // The JSONObject is passed on as a plain Object, so subclasses must cast it
            // themselves.
            return onInstantiate(item);
        }
    }
}
