/*
 * Generic callback that receives two values, of types T and K.
 */
package com.dji.utmisslib.common;

public interface CallBack2<T, K> {
    public void invoke(T data1, K data2);
}
