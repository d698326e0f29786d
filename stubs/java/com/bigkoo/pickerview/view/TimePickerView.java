/*
 * Unlike Android-PickerView, whose picker is laid over the activity's content unless it is set to
 * show as a dialog, this stub always shows itself as a bottom Dialog of platform NumberPickers.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.ITimePickerViewConfirmListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Replacement of Android-PickerView's time picker: a bottom dialog with a NumberPicker for each
 * column asked (tagged "year", "month", "day", "hour", "minute", "second"; month 1-12) within the
 * range asked; 确定 (tagged "confirm") hands the picked date to the listener.
 */
public class TimePickerView extends Dialog {
    private static final String[] TAGS = {"year", "month", "day", "hour", "minute", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] mPickers = new NumberPicker[6];
    private final Calendar mDate;
    private final Calendar mStart;
    private final Calendar mEnd;

    public TimePickerView(Context context, final OnTimeSelectListener listener, final ITimePickerViewConfirmListener confirmListener,
                          boolean[] type, String[] labels, boolean cyclic, Calendar date, Calendar start, Calendar end) {
        super(context);
        mDate = (Calendar) (date == null ? Calendar.getInstance() : date).clone();
        mStart = start;
        mEnd = end;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setTag("confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTimeSelect(getPickedTime().getTime(), confirm);
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
        View space = new View(context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);
        LinearLayout columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        NumberPicker.OnValueChangeListener dayBound = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        for (int i = 0; i < 6; i++) {
            if (i >= type.length || !type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            picker.setTag(TAGS[i]);
            // Only the year column follows start and end; month and day columns always span their
            // full range, and a pick outside the range is moved to start or end by clamp on
            // confirm, whereas Android-PickerView narrows the month and day wheels at the ends of
            // the range.
            picker.setMinValue(i == 0 ? (start == null ? 1900 : start.get(Calendar.YEAR)) : (i == 1 || i == 2 ? 1 : 0));
            picker.setMaxValue(i == 0 ? (end == null ? 2100 : end.get(Calendar.YEAR)) : i == 1 ? 12 : i == 2 ? 31 : i == 3 ? 23 : 59);
            picker.setWrapSelectorWheel(cyclic);
            if (i < 2) {
                picker.setOnValueChangedListener(dayBound);
            }
            mPickers[i] = picker;
            columns.addView(picker);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            columns.addView(label);
        }
        root.addView(columns);
        setDate(clamp(mDate));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setDate(Calendar calendar) {
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null) {
                mPickers[i].setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            }
        }
        updateDayRange();
    }

    private void updateDayRange() {
        if (mPickers[2] != null) {
            mPickers[2].setMaxValue(base().getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * The shown year and month on day 1; the other fields as the picker's start date.
     */
    private Calendar base() {
        Calendar calendar = (Calendar) mDate.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 2; i++) {
            if (mPickers[i] != null) {
                calendar.set(FIELDS[i], mPickers[i].getValue() - i);
            }
        }
        return calendar;
    }

    private Calendar getPickedTime() {
        Calendar calendar = base();
        int day = mPickers[2] == null ? mDate.get(Calendar.DAY_OF_MONTH) : mPickers[2].getValue();
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            if (mPickers[i] != null) {
                calendar.set(FIELDS[i], mPickers[i].getValue());
            }
        }
        return clamp(calendar);
    }

    private Calendar clamp(Calendar calendar) {
        if (mStart != null && calendar.before(mStart)) {
            return (Calendar) mStart.clone();
        }
        if (mEnd != null && calendar.after(mEnd)) {
            return (Calendar) mEnd.clone();
        }
        return calendar;
    }
}
