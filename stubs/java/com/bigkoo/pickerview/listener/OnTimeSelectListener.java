package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Replacement of Android-PickerView's listener: the date picked when the picker is confirmed.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
