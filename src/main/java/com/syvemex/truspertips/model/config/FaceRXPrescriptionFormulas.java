package com.syvemex.truspertips.model.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for one formula; info is a list of ingredients, each with its own name, percent and
 * description.
 */
public class FaceRXPrescriptionFormulas implements Serializable {

    /**
     * id : 0
     * info : [{"name":"Ingredient 1","percent":"0.05%","description":"write up some info about this ingredient here"},{"name":"Das","percent":"sdas","description":"swsw"}]
     */

    public int id;
    public List<PrescriptionFormulasInfo> info;

    public static FaceRXPrescriptionFormulas objectFromGson(String gsonString) {
        Gson gson = new Gson();
        return gson.fromJson(gsonString, FaceRXPrescriptionFormulas.class);
    }

    /**
     * Parses a JSON array of formulas; the TypeToken keeps the generic element type that a plain
     * class literal would lose.
     */
    public static List<FaceRXPrescriptionFormulas> arrayFaceRXPrescriptionFormulasFromGson(String gsonString) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<FaceRXPrescriptionFormulas>>() {
        }.getType();
        return gson.fromJson(gsonString, listType);
    }

    /**
     * Like the outer class, this one is Serializable, so a filled info list can pass through Java
     * serialization.
     */
    public static class PrescriptionFormulasInfo implements Serializable {
        /**
         * name : Ingredient 1
         * percent : 0.05%
         * description : write up some info about this ingredient here
         */

        public String name;
        /**
         * Kept as text, so values such as 0.05% come through with their percent sign and are never
         * read as numbers.
         */
        public String percent;
        public String description;

        public static PrescriptionFormulasInfo objectFromGson(String gsonString) {
            Gson gson = new Gson();
            return gson.fromJson(gsonString, PrescriptionFormulasInfo.class);
        }
    }
}
