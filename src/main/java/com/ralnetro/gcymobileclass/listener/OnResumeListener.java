/*
 * A single no-argument callback named for a resume event.
 */
package com.ralnetro.gcymobileclass.listener;

public interface OnResumeListener {
    public void onResume();
}
