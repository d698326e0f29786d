/*
 * Single hook with no arguments and no result, named for sub-thread execution.
 */
package com.dh.commonutilslib.interfaces;

public interface RxCallbackSub {
    void onSubThreadExecute();
}
