/*
 * Builds a shared time picker preset to a given Calendar and limited to a fixed year range.
 */
package com.tx.txczsy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.ITimePickerViewConfirmListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerViewUtil {
    /**
     * context must be an Activity, since the picker attaches to its content view. Only year,
     * month, day and hour columns are shown.
     */
    public static TimePickerView getTimePickerView(Context context, Calendar initDate, OnTimeSelectListener onTimeSelectListener, ITimePickerViewConfirmListener iTimePickerViewConfirmListener) {
        // Only year, month and day are overwritten, so both bounds keep the current time of day.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, 1901);
        startDate.set(Calendar.MONTH, Calendar.JANUARY);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.YEAR, 2050);
        endDate.set(Calendar.MONTH, Calendar.DECEMBER);
        endDate.set(Calendar.DAY_OF_MONTH, 31);
        // The six labels line up in order with the six flags of the type array, and columns wrap
        // around because isCyclic is on. Both the select listener and the confirm listener are
        // handed to the builder. The picker is placed in the activity's content view, which is why
        // a non-Activity context fails at the cast.
        return new TimePickerBuilder(context, onTimeSelectListener)
                .setType(new boolean[]{true, true, true, true, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isCyclic(true)
                .setConfirmListener(iTimePickerViewConfirmListener)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setDate(initDate)
                .setRangDate(startDate, endDate)
                .setDecorView(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content))
                .build();
    }
}
