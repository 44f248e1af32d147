package com.zalraria.photo;

public interface OnTouch {
    /**
     * Called when a first finger lands on the touched view.
     */
    void removeBorder();
}
