package com.miriria.widget;

/** A view shown in the floating window; it gets the data the window was created with. */
public interface WindowInflateInterface {
    void initial(Object data);
}
