/*
 * A sleep-timer time picker that forwards all five constructor arguments unchanged to
 * TimePickerDialog and adds no behavior of its own.
 */
package com.garvevik.audiosoundsprojects;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The sleep-timer picker.
 */
public class TimerDialog extends TimePickerDialog {

    public TimerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
