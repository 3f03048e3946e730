/*
 * Wraps an item with a tag that selects its delegate, plus an update flag, a title and two extra
 * payload slots.
 */
package com.syvemex.truspertips.adpater.delegate;

import java.io.Serializable;

public class ItemData implements Serializable {

    public ItemData(String tag, Object data) {
        this.data = data;
        this.tag = tag;
    }

    /**
     * The tag defaults to the payload's class name, which matches the keys that register(Class)
     * stores. Null data leaves the tag null.
     */
    public ItemData(Object data) {
        this.data = data;
        if (this.data != null)
            tag = data.getClass().getName();
    }


    public ItemData(String tag) {
        this.tag = tag;
    }

    public String tag;

    public boolean update;

    public String title;

    public Object data;

    public Object data1;

    public Object data2;


    public ItemData setData1(Object data1) {
        this.data1 = data1;
        return this;
    }

}
