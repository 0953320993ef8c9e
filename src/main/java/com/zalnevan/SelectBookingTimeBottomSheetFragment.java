/*
 * Lets the user pick a booking date and time from three wheels (day, hour and minute), all driven
 * by one Calendar that starts an hour from now. Each wheel's listener adds the difference between
 * its new and old value to that calendar. updateViews then sets the wheels and the summary text
 * back from the calendar, so the calendar rather than the wheels holds the choice. Confirming
 * passes the calendar to the listener given to the constructor and closes the sheet.
 */
package com.zalnevan;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.passenger.PassengerUtils;

import com.general.files.GeneralFunctions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.goviet.passenger.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Calendar;

public class SelectBookingTimeBottomSheetFragment extends BottomSheetDialogFragment {
    private Calendar calendar;
    private TextView selectedDateTimeText;
    private NumberPicker minutePicker;
    private NumberPicker hourPicker;
    private NumberPicker datePicker;
    private MaterialButton confirmButton;
    /**
     * Label i names the day i days from today, index 0 being the today string; that offset is also
     * the value updateViews sets on the day wheel.
     */
    private String[] dayLabels = new String[366];
    private ImageView closeIcon;
    private GeneralFunctions jsonUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonUtils = new GeneralFunctions(requireContext());
        buildDayLabels();
        calendar = Calendar.getInstance();
        // Near midnight the default lands on the next day, and updateViews then opens the day
        // wheel at position 1.
        calendar.add(Calendar.HOUR, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bottom_sheet_pick_time_ride_later, container, false);

        // Date and Time
        selectedDateTimeText = view.findViewById(R.id.selected_date_time_text);
        selectedDateTimeText.setText(PassengerUtils.formatDate("EEEE, dd MMMM yyyy HH:mm", calendar.getTime()));

        final Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        minutePicker = view.findViewById(R.id.minute);
        minutePicker.setSelectedTypeface(boldTypeface);
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> onMinuteChanged(picker, oldVal, newVal));

        hourPicker = view.findViewById(R.id.hour);
        hourPicker.setSelectedTypeface(boldTypeface);
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onHourChanged(picker, oldVal, newVal));

        datePicker = view.findViewById(R.id.date);
        datePicker.setSelectedTypeface(boldTypeface);
        datePicker.setDisplayedValues(dayLabels);
        datePicker.setOnValueChangedListener((picker, oldVal, newVal) -> onDateChanged(picker, oldVal, newVal));

        confirmButton = view.findViewById(R.id.button);
        confirmButton.setOnClickListener(v -> onConfirmClicked(v));

        closeIcon = view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Sets the wheels from the calendar before the sheet is shown, so they open on the default
        // time rather than their own start values.
        updateViews();
        return view;
    }

    private void buildDayLabels() {
        final Calendar labelsCalendar = Calendar.getInstance();
        dayLabels[0] = getString(R.string.today);
        // Each pass moves labelsCalendar one day on, so labels run up to 365 days out.
        for (int i = 1; i < dayLabels.length; i++) {
            labelsCalendar.add(Calendar.DAY_OF_MONTH, 1);
            dayLabels[i] = PassengerUtils.formatDate(
                    "EEEE, dd MMMM",
                    labelsCalendar.getTime()
            );
        }
    }

    private void updateViews() {
        // The day wheel follows the day the time has moved to.
        Calendar today = Calendar.getInstance();
        int days = 0;
        // Counts days from today to the calendar's day by stepping a copy of today forward until
        // neither year nor day of year is behind. With today 30 December and the calendar on 1
        // January, the year test holds twice, giving 2. A calendar day before today stops at once
        // with 0.
        while (today.get(Calendar.YEAR) < calendar.get(Calendar.YEAR) || today.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR)) {
            today.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        datePicker.setValue(days);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        selectedDateTimeText.setText(PassengerUtils.formatDate("EEEE, dd MMMM yyyy HH:mm", calendar.getTime()));
    }

    private void onMinuteChanged(final NumberPicker picker, final int oldVal, final int newVal) {
        // After updateViews the minute wheel matches the calendar's minute, so adding the
        // difference lands on newVal in the same hour; 45 to 10 adds -35 minutes. Hour and day
        // stay put, so only the text is refreshed.
        calendar.add(Calendar.MINUTE, newVal - oldVal);
        selectedDateTimeText.setText(PassengerUtils.formatDate("EEEE, dd MMMM yyyy HH:mm", calendar.getTime()));
    }

    private void onHourChanged(final NumberPicker picker, final int oldVal, final int newVal) {
        // The delta is applied with add(), which carries into the date: the wheel wraps, so 23 to 0
        // is an hour on and 0 to 23 an hour back. Both time pickers and the text are then
        // refreshed from calendar.
        // A step that would carry back before today is undone.
        int delta = newVal - oldVal;
        final int step = delta < -12 ? delta + 24 : delta > 12 ? delta - 24 : delta;
        calendar.add(Calendar.HOUR_OF_DAY, step);
        final Calendar today = Calendar.getInstance();
        // Only the day is compared, by year and then day of year. At 00:30, turning the hour wheel
        // from 0 to 23 gives step -1, which lands on 23:30 yesterday, and the step is undone.
        if (calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
            calendar.add(Calendar.HOUR_OF_DAY, -step);
        }
        updateViews();
    }

    private void onDateChanged(final NumberPicker picker, final int oldVal, final int newVal) {
        // The day wheel's values are day offsets, so the difference is a number of days: 0 to 3
        // adds three days while hour and minute stay. updateViews then re-derives the wheel
        // position from the new date.
        calendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
        updateViews();
    }

    private void onConfirmClicked(final View v) {
        // Hands over the live calendar, not a copy, and closes the sheet. listener is set only by
        // the one-argument constructor.
        if (listener != null) {
            listener.onDateTimeSelected(calendar);
        }
        dismiss();
    }

    /**
     * Leaves listener null, so the confirm button then only closes the sheet.
     */
    public SelectBookingTimeBottomSheetFragment() {
    }

    public SelectBookingTimeBottomSheetFragment(final DateTimeSelectListener listener) {
        this.listener = listener;
    }

    private DateTimeSelectListener listener;

    public interface DateTimeSelectListener {
        void onDateTimeSelected(final Calendar calendar);
    }
}
