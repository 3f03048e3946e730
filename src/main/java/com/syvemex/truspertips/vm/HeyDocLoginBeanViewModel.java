/*
 * Holds one shared live HeyDocLoginBean value through ShareViewModel's lazy storage.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.model.heydoc.HeyDocLoginBean;

public class HeyDocLoginBeanViewModel extends ShareViewModel<HeyDocLoginBean> {

}
