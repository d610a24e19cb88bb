/*
 * Callback pair that brackets a load, one at its start and one at its finish.
 */
package com.ralnetro.gcymobileclass.listener;

public interface OnLoadingDataListener {
    public void onLoadingStart();

    public void onLoadingFinish();
}
