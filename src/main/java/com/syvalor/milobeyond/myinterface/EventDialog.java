/*
 * Callbacks a dialog invokes on submit, cancel or dismiss, carrying an event code.
 */
package com.syvalor.milobeyond.myinterface;

public interface EventDialog {
    void onSubmit(int eventCode);
    void onCancel();
    void onDismiss(int eventCode);
}
