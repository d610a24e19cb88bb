/*
 * Callback pair for a response: a plain result, or an object with a code.
 */
package com.ralnetro.gcymobileclass.listener;

public interface GetDataRespListener {
    void onResponseListener(Object obj);

    void onResponseWithErrowListener(Object obj, int code);
}
