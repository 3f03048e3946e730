// Stand-in for the Pinterest Pin It SDK: told when a pin starts, completes or fails.
package com.pinterest.pinit;

public abstract class PinItListener {
    public void onStart() {
    }

    public void onComplete(boolean completed) {
    }

    public void onException(Exception e) {
    }
}
