package com.ui;

/**
 * Base of the screens' presenters: holds the view the presenter drives.
 */
public class BasePresenterImpl<V> {
    private final V view;

    public BasePresenterImpl(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
