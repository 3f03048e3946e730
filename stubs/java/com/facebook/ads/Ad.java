// Stand-in for the Facebook Audience Network SDK: an ad (none ever loads here).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
