package com.talvirex.sharedreminder.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker that only offers dates from minDate to maxDate, opened on date.
 */
public class DatePickerDialogWithMaxMinRange extends DatePickerDialog {

    public DatePickerDialogWithMaxMinRange(Context context, OnDateSetListener callBack,
                                           Calendar minDate, Calendar maxDate, Calendar date) {
        super(context, callBack, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        getDatePicker().setMinDate(minDate.getTimeInMillis());
        getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }
}
