/*
 * Caches prescriptions in the shared tag map under several keys: the external id, the family code,
 * a "detail_"-prefixed external id and the fixed "spot-rx" tag. setLatestRxPrescriptions narrows a
 * list with MuselyHelper.getFirstTypePrescriptions and stores each result twice. It keeps an
 * existing external-id entry but replaces the family-code entry. clearRxPrescriptionData drops
 * unobserved entries here and in TeaDocVisitListViewModel together.
 */
package com.syvemex.truspertips.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.util.List;

public class PrescriptionListViewModel extends ShareListViewModel<Prescription> {
    private static final String TAG = "PrescriptionListViewModel";

    /**
     * The "detail_" prefix keeps detail entries apart from plain external-id entries; a null id
     * yields the tag "detail_null".
     */
    public MutableLiveData<Prescription> getDetailLiveData(String externalId) {
        return super.getLiveData("detail_" + externalId);
    }

    public void setValue(Prescription itemData) {
        if (itemData != null) {
            super.postValue(itemData.getExternalId(), itemData);
        }
    }

    /**
     * The absence check reads getValue, which reflects earlier posts only once the main thread has
     * dispatched them.
     */
    public void setValueIfAbsent(Prescription itemData) {
        if (itemData != null ) {
            if (getValueByExtId(itemData.getExternalId()) == null) {
                setValue(itemData);
            }
        }
    }

    public void setLatestRxPrescriptions(List<Prescription> prescriptions) {
        if (prescriptions != null && !prescriptions.isEmpty()) {
            LogUtils.d(TAG,"Set all PrescriptionListViewModel");

            List<Prescription> firstTypePrescriptions = MuselyHelper.getFirstTypePrescriptions(prescriptions);
            if (firstTypePrescriptions != null && !firstTypePrescriptions.isEmpty()) {
                for (Prescription prescription : firstTypePrescriptions) {
                    //缓存按external_id保存的数据,已存在则不覆盖
                    setValueIfAbsent(prescription);

                    //缓存按familyCode保存的数据,覆盖老的缓存
                    setValueByType(prescription);
                }
            }
        }
    }

    /**
     * Uses setValue, unlike the other setters, so it must run on the main thread and is visible at
     * once.
     */
    public void setValueByExtId(String externalRxID, Prescription prescription) {
        if (!TextUtils.isEmpty(externalRxID) && (prescription != null)) {
            super.setValue(externalRxID, prescription);
        }
    }

    public Prescription getValueByExtId(String externalRxID) {
        if (!TextUtils.isEmpty(externalRxID)) {
            return super.getValue(externalRxID);
        }
        return null;
    }

    /**
     * A null family code lands in the shared "null" tag entry.
     */
    public void setValueByType(Prescription prescription) {
        if (prescription != null) {
            super.postValue(prescription.getFamilyCode(), prescription);
        }
    }

    public Prescription getValueByType(String familyCode) {
        if (!TextUtils.isEmpty(familyCode)) {
            return super.getValue(familyCode);
        }
        return null;
    }

    @Deprecated
    public void setSpotRx(Prescription itemData) {
        if (itemData != null) {
            super.postValue("spot-rx", itemData);
        }
    }

    @Deprecated
    public Prescription getSpotRxPrescription() {
        return getValueByType("spot-rx");
    }

    /**
     * Entries that are still observed survive the release, and nothing is dropped when the model
     * is persistent.
     */
    public void clearRxPrescriptionData() {
        LogUtils.d(TAG, "Cleared all PrescriptionListViewModel");

        //销毁缓存的所有数据
        PrescriptionListViewModel.this.release();

        //销毁缓存的TeaDocVisit数据
        SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).release();
    }
}
