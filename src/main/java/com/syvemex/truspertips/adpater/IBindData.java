/*
 * Binding contract for list and recycler holders: setData takes a typed item with its position,
 * setWrapperData an untyped one.
 */
package com.syvemex.truspertips.adpater;

/**
 * Something that shows one item of a list: a view holder or a data view.
 */
public interface IBindData<T> {

    void setData(T data, int index);

    /**
     * Takes an untyped item (possibly wrapped) and binds it when it has the expected type.
     */
    void setWrapperData(Object data, int index);
}
