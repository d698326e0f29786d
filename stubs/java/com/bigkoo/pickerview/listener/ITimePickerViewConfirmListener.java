package com.bigkoo.pickerview.listener;

/**
 * Replacement of the picker's confirm listener: told after the picked date has been delivered.
 */
public interface ITimePickerViewConfirmListener {
    void onConfirm();
}
