/*
 * Generic callback that receives a single value of type T.
 */
package com.dji.utmisslib.common;

public interface CallBack<T> {
    public void invoke(T data);
}
