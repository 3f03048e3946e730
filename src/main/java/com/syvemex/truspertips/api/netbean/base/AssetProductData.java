package com.syvemex.truspertips.api.netbean.base;

import com.syvemex.truspertips.model.marketplace.Product;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetProductData implements Serializable {
    private String id;
    private Product product;
    private String s1;
    private String s2;
    private String s3;
    private String s4;
    private String s5;
    private String s6;
    private String s7;
    private String s8;
    private String s9;
    private String types;
    private boolean notAvailable;

    public AssetProductData() {
    }

    public AssetProductData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (json.optJSONObject("product") != null) {
            this.product = new Product(json.optJSONObject("product"));
        }
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("s2")) {
            this.s2 = json.optString("s2");
        }
        if (!json.isNull("s3")) {
            this.s3 = json.optString("s3");
        }
        if (!json.isNull("s4")) {
            this.s4 = json.optString("s4");
        }
        if (!json.isNull("s5")) {
            this.s5 = json.optString("s5");
        }
        if (!json.isNull("s6")) {
            this.s6 = json.optString("s6");
        }
        if (!json.isNull("s7")) {
            this.s7 = json.optString("s7");
        }
        if (!json.isNull("s8")) {
            this.s8 = json.optString("s8");
        }
        if (!json.isNull("s9")) {
            this.s9 = json.optString("s9");
        }
        if (!json.isNull("types")) {
            this.types = json.optString("types");
        }
        this.notAvailable = json.optBoolean("notAvailable", this.notAvailable);
    }

    public String getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }

    public String getS5() {
        return s5;
    }

    public String getS6() {
        return s6;
    }

    public String getS7() {
        return s7;
    }

    public String getS8() {
        return s8;
    }

    public String getS9() {
        return s9;
    }

    public String getTypes() {
        return types;
    }

    public boolean isNotAvailable() {
        return notAvailable;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("s1", s1);
        object.put("s2", s2);
        object.put("s3", s3);
        object.put("s4", s4);
        object.put("s5", s5);
        object.put("s6", s6);
        object.put("s7", s7);
        object.put("s8", s8);
        object.put("s9", s9);
        object.put("types", types);
        object.put("notAvailable", notAvailable);
        return object;
    }
}
