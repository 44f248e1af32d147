/*
 * Wraps one int id set at construction and read back through getFrmId.
 */
package com.zalraria.photo.model;

public class FrameModel {
    private int frmId;

    public FrameModel(int frmId) {
        this.frmId = frmId;
    }

    public int getFrmId() {
        return frmId;
    }
}
