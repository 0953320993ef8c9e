package app.attrs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.gv.user.SelectedDayLimoActivity;

import java.util.Calendar;

/**
 * Keeps the limousine date picker's chosen day, month and year (one-element arrays shared with the
 * screen), its calendar and the dialog's title in step with the picker as the user turns it.
 */
public class DatePickerChangeListener implements DatePicker.OnDateChangedListener {
    private final int[] year;
    private final int[] monthOfYear;
    private final int[] dayOfMonth;
    private final Calendar calendar;
    private final DatePickerDialog dialog;

    public DatePickerChangeListener(int[] year, int[] monthOfYear, int[] dayOfMonth, Calendar calendar, DatePickerDialog dialog) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        this.calendar = calendar;
        this.dialog = dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int yearNow, int monthOfYearNow, int dayOfMonthNow) {
        SelectedDayLimoActivity.forwardDatePickerUpdate(year, monthOfYear, dayOfMonth, calendar, dialog, view,
                yearNow, monthOfYearNow, dayOfMonthNow);
    }
}
