package com.tx.txczsy.utils;

/**
 * The profile screen's name for the shared birth-time picker ({@link #getTimePickerView}).
 */
public class ViewUtil extends TimePickerViewUtil {
}
