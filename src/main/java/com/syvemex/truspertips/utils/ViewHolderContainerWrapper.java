/*
 * Keeps an ArrayList of view holders in step with a ViewGroup, so adding a holder attaches its
 * itemView to the container and removing one detaches it. Index-based adds pass the same location
 * to addView, so list positions match child positions while the container holds no other views.
 */
package com.syvemex.truspertips.utils;

import android.view.ViewGroup;

import com.syvemex.truspertips.adpater.BasicViewHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This does not support {@link java.util.List#addAll(int, Collection)}; it throws
 * UnsupportedOperationException.
 */
public class ViewHolderContainerWrapper<T extends BasicViewHolder> extends ArrayList<T> {

    protected ViewGroup viewContainer;

    public ViewHolderContainerWrapper(ViewGroup view) {
        viewContainer = view;

        // Every later add or remove calls into the container, so a null one is rejected at
        // construction.
        if(viewContainer == null) {
            throw new UnsupportedOperationException("ViewGroup can not be null.");
        }
    }

    public ViewGroup getViewContainer() {
        return viewContainer;
    }

    @Override
    public boolean add(T t) {
        // A null holder is still stored in the list but gets no view.
        if(t != null) {
            viewContainer.addView(t.itemView);
        }
        return super.add(t);
    }

    @Override
    public void add(int location, T object) {
        if(object!=null){
            viewContainer.addView(object.itemView, location);
        }
        super.add(location, object);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        if(collection != null && !collection.isEmpty()) {
            for (T t : collection) {
                viewContainer.addView(t.itemView);
            }
        }
        return super.addAll(collection);
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        throw new UnsupportedOperationException("not supported now.");
    }

    @Override
    public T remove(int index) {
        T t = super.remove(index);
        if(t != null) {
            viewContainer.removeView(t.itemView);
        }
        return t;
    }

    public boolean remove(T t) {
        // A null holder returns false without touching the list.
        if(t != null) {
            viewContainer.removeView(t.itemView);
            return super.remove(t);
        }
        return false;

    }

    @Override
    public void clear() {
        // This removes every child of the container, including views not added through this list.
        viewContainer.removeAllViews();
        super.clear();
    }
}
