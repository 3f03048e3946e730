/*
 * Caches visit data under three kinds of tag: the getI value as a string, the service code, and
 * "ref_" plus the getRvi value. release only adds a log line before the base release.
 */
package com.syvemex.truspertips.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.utils.LogUtils;

public class TeaDocVisitListViewModel extends ShareListViewModel<TeaDocVisitData> {
    private static String TAG = "TeaDocVisitListViewModel";

    public void setValue(TeaDocVisitData data) {
        if (data != null) {
            super.postValue(String.valueOf(data.getI()), data);
        }
    }

    public void setValueByServiceCode(TeaDocVisitData data) {
        if (data != null) {
            super.postValue(data.getRxServiceCode(), data);
        }
    }

    /**
     * An empty tag returns null without creating an entry.
     */
    public TeaDocVisitData getValueByServiceCode(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return super.getValue(tag);
        }
        return null;
    }

    public MutableLiveData<TeaDocVisitData> getRefVisitId(String refVisitId) {
        return super.getLiveData("ref_" + refVisitId);
    }

    /**
     * Only positive values are stored: rvi 42 posts to tag "ref_42", while 0 or less is ignored.
     */
    public void setValueByRef(TeaDocVisitData data) {
        if (data != null) {
            int rvi = data.getRvi();
            if (rvi > 0) {
                getRefVisitId(String.valueOf(rvi)).postValue(data);
            }
        }
    }

    @Override
    public void release() {
        LogUtils.d(TAG, "Cleared all TeaDocVisitListViewModel");
        super.release();
    }
}
