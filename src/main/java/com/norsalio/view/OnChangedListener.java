/*
 * Callback that receives a boolean check state when it changes.
 */
package com.norsalio.view;

public interface OnChangedListener {
    void OnChanged(boolean checkState);
}
