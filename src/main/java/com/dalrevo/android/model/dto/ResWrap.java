/*
 * Pairs two int identifiers, strId and imgId, that can be changed after construction.
 */
package com.dalrevo.android.model.dto;

public class ResWrap {
    public int strId;
    public int imgId;

    public ResWrap(int strId, int imgId) {
        this.strId = strId;
        this.imgId = imgId;
    }
}
