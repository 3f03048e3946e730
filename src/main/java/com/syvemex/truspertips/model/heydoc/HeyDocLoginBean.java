/*
 * A serializable holder for a login token plus two deprecated fields. Its single accessor reads
 * the current login bean from an application-scoped view model.
 */
package com.syvemex.truspertips.model.heydoc;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.vm.HeyDocLoginBeanViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;

import java.io.Serializable;

public class HeyDocLoginBean implements Serializable {
    public String token;

    @Deprecated
    public Prescription prescription;

    @Deprecated
    public HeyDocVisit visit;

    /**
     * Creates nothing. It returns the live data's current value, which can be null if none was
     * set.
     */
    public static HeyDocLoginBean getInstance(){
        return SingleViewModelProviders.ofViewModel(ChajiApplication.getInstance(), HeyDocLoginBeanViewModel.class).getLiveData().getValue();
    }
}
