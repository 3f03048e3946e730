/*
 * Wraps collections or tips as profile list rows, each row holding just one of them, through two
 * constructors and two list converters.
 */
package com.syvemex.truspertips.model.profile;

import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a profile's tips and collections list: a head or foot text, a tip, a collection, a
 * post, or a button (object, its label when a String). The first field set decides the row type.
 */
public class SuperTipAndCollectionData implements Serializable {
    public String head;
    public String foot;
    public MessageData tip;
    public FolderData collection;
    public ThreadData post;
    public Object object;

    public SuperTipAndCollectionData() {
    }

    public SuperTipAndCollectionData(FolderData collection) {
        this.collection = collection;
    }

    public SuperTipAndCollectionData(MessageData tip) {
        this.tip = tip;
    }

    /**
     * Returns a new list with one collection row per folder, in the same order; a null input gives
     * an empty list, never null, and a null element still yields a row whose fields are all null.
     */
    public static List<SuperTipAndCollectionData> convertListFromCollectionData(List<FolderData> collections) {
        List<SuperTipAndCollectionData> list = new ArrayList<>();
        if (collections != null) {
            for (FolderData collection : collections) {
                list.add(new SuperTipAndCollectionData(collection));
            }
        }
        return list;
    }

    /**
     * Works the same way as the collection converter: three tips give three rows with only tip
     * set, and a null list gives an empty one.
     */
    public static List<SuperTipAndCollectionData> convertListFromTips(List<MessageData> tips) {
        List<SuperTipAndCollectionData> list = new ArrayList<>();
        if (tips != null) {
            for (MessageData tip : tips) {
                list.add(new SuperTipAndCollectionData(tip));
            }
        }
        return list;
    }
}
