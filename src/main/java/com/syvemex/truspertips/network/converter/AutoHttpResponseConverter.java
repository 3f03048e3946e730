package com.syvemex.truspertips.network.converter;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Converts the JSON handed on by HttpResponseConverter into instances of clazz, or a list of them.
 * preParseJson lets subclasses pick the part of the text to convert; parseJsonStr then maps an
 * object through parseClazz and an array element by element, while non-JSON text goes through Gson
 * in parsePrimitiveStr. clazz and isList are set by the fluent setters before conversion and are
 * read on every call.
 */
public class AutoHttpResponseConverter extends HttpResponseConverter {

    protected Class clazz;
    protected boolean isList;

    public Class getClazz() {
        return clazz;
    }

    public AutoHttpResponseConverter setClazz(Class clazz) {
        this.clazz = clazz;
        return this;
    }

    public boolean isList() {
        return isList;
    }

    public AutoHttpResponseConverter setList(boolean isList) {
        this.isList = isList;
        return this;
    }

    /**
     * Fills clazz only when it is unset or Object, so a class set explicitly through setClazz is
     * kept.
     */
    public AutoHttpResponseConverter setDefaultClazz(Class clazz) {
        if (this.clazz == null || this.clazz == Object.class) {
            this.clazz = clazz;
        }
        return this;
    }

    @Override
    protected Object parseJsonStr(String str) {
        Object object = preParseJson(str);
        try {
            if (object instanceof String) {
                object = new JSONTokener((String) object).nextValue();
            }

            if (object instanceof JSONObject) {
                // With isList a lone object is wrapped as a one-element array, so the caller still
                // gets a List.
                if (isList) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(object);
                    object = jsonArray;
                } else {
                    Object result = parseClazz((JSONObject) object);
                    // When parseClazz returns null, for example with clazz Object, which has no
                    // JSONObject constructor and is skipped for Gson, the raw JSONObject falls
                    // through and is returned at the end.
                    if (result != null) {
                        return result;
                    }
                }
            }

            if (object instanceof JSONArray) {
                List result = createList();
                JSONArray array = (JSONArray) object;
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    Object obj = array.opt(i);
                    if (obj == null) {
                        continue;
                    }

                    // Elements already of clazz are kept as they are; with clazz Object that is
                    // every element. Example with clazz Product: [{...}, 5, {...}] gives two
                    // Products and drops the 5.
                    if (clazz != null && clazz.isInstance(obj)) {
                        result.add(obj);
                        continue;
                    }

                    if (obj instanceof JSONObject) {
                        Object bean = parseClazz((JSONObject) obj);
                        if (bean != null) {
                            result.add(bean);
                        }
                    }
                }
                return result;
            }
        } catch (JSONException e) {
            // A JSON syntax error leaves object as the last value reached, such as the untokenized
            // text.
            e.printStackTrace();
        }
        return object;
    }

    @Override
    protected Object parsePrimitiveStr(String str, Object object) {
        if (!TextUtils.isEmpty(str)) {
            if (gson != null) {
                // A specific clazz lets Gson read the whole text, such as a quoted string or a
                // number, as that type; otherwise the tokenized value passes through.
                if (clazz != null && clazz != Object.class) {
                    return gson.fromJson(str, clazz);
                }
            }
        }
        return super.parsePrimitiveStr(str, object);
    }

    protected Object parseClazz(JSONObject jsonObject) {
        Object result = null;
        if (clazz == null) {
            return result;
        }
        try {
            // A public constructor taking a JSONObject wins; Gson is tried only when clazz has
            // none, and any failure leaves null.
            Constructor<?> constructor = clazz.getConstructor(JSONObject.class);
            result = constructor.newInstance(jsonObject);
        } catch (NoSuchMethodException e) {
            try {
                if (gson != null) {
                    if (clazz != null && clazz != Object.class) {
                        return gson.fromJson(jsonObject.toString(), clazz);
                    }
                }
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected List createList() {
        if (clazz != null && clazz != Object.class) {
            return createListOfType(clazz);
        }
        return new ArrayList<>();
    }

    public static <T> List<T> createListOfType(Class<T> clazz) {
        return new ArrayList<>();
    }

    protected Object preParseJson(String str) {
        return str;
    }
}
