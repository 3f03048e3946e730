/*
 * Maps a dermatologist record, an integer id plus a nested info object of name, title, picture and
 * bio strings, from JSON text via Gson reflection on the public fields. Static factories parse one
 * object or a JSON array, and each call builds its own Gson, so no state is shared between calls.
 */
package com.syvemex.truspertips.model.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FaceRXDermatologist implements Serializable {

    /**
     * id : 0
     * info : {"name":"Doctor's Name, ABC","title":"American Board Certified Dermatologist","picture":"image URL","bio":"nadklnld"}
     */

    public int id;
    public DermatologistInfo info;

    public static FaceRXDermatologist objectFromGson(String gsonString) {
        Gson gson = new Gson();
        return gson.fromJson(gsonString, FaceRXDermatologist.class);
    }

    public static List<FaceRXDermatologist> arrayFaceRXDermatologistFromGson(String gsonString) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList element type at runtime;
        // passing a raw List class would yield untyped maps instead of dermatologists.
        Type listType = new TypeToken<ArrayList<FaceRXDermatologist>>() {
        }.getType();
        return gson.fromJson(gsonString, listType);
    }

    public static class DermatologistInfo implements Serializable {
        /**
         * name : Doctor's Name, ABC
         * title : American Board Certified Dermatologist
         * picture : image URL
         * bio : nadklnld
         */

        public String name;
        public String title;
        public String picture;
        public String bio;

        public static DermatologistInfo objectFromGson(String gsonString) {
            Gson gson = new Gson();
            return gson.fromJson(gsonString, DermatologistInfo.class);
        }
    }
}
