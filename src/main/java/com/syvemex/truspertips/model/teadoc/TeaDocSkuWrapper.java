/*
 * Bundles a marketplace SKU with the visit identifiers, dates and previous prescription kept
 * alongside it. setSku copies the id, product id and service category out of the Sku into plain
 * fields, and findByOldVisitId locates a wrapper in a list by its earlier visit id.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;

import java.io.Serializable;
import java.util.List;

public class TeaDocSkuWrapper implements Serializable {

    public Sku sku;
    public String skuId;
    public String visitId;
    public String oldVisitId;
    public String code;
    public String productId;
    public long date;
    public long minDate;
    public long maxDate;
    public Prescription oldPrescription;

    public TeaDocSkuWrapper(Sku sku) {
        setSku(sku);
    }

    /**
     * Empty or null ids are ignored, so a value once set can't be cleared through this setter; the
     * public field has to be assigned directly.
     */
    public void setVisitId(String visitId) {
        if (!TextUtils.isEmpty(visitId)) {
            this.visitId = visitId;
        }
    }

    public void setOldVisitId(String oldVisitId) {
        if (!TextUtils.isEmpty(oldVisitId)) {
            this.oldVisitId = oldVisitId;
        }
    }

    /**
     * A null sku leaves everything unchanged. skuId is always replaced, but productId and code
     * keep their previous values when the new Sku has them empty.
     */
    public void setSku(Sku sku) {
        if (sku != null) {
            this.sku = sku;
            skuId = sku.getId();
            if (!TextUtils.isEmpty(sku.getProductId())) {
                productId = sku.getProductId();
            }
            if (!TextUtils.isEmpty(sku.getRxServiceCategory())) {
                code = sku.getRxServiceCategory();
            }
        }
    }

    public static TeaDocSkuWrapper findByOldVisitId(List<TeaDocSkuWrapper> list, String id) {
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(id)) {
            for (TeaDocSkuWrapper item : list) {
                // Returns the first match in list order; gives null for a null or empty list, an
                // empty id, or no match.
                if (id.equals(item.oldVisitId)) {
                    return item;
                }
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return "TeaDocSkuWrapper{" +
                "skuId='" + skuId + '\'' +
                ", visitId='" + visitId + '\'' +
                ", oldVisitId='" + oldVisitId + '\'' +
                ", code='" + code + '\'' +
                ", productId='" + productId + '\'' +
                ", date=" + date +
                ", minDate=" + minDate +
                ", maxDate=" + maxDate +
                '}';
    }
}
