/*
 * Books seats on a limousine trip for one chosen day. onCreate reads the trip details from the
 * launching Intent, builds the day string and calls loadTimeSlots, which fetches that day's
 * departures off the main thread, parses them into timeSlots and shows them in the grid. Tapping a
 * slot checks its remaining count against the spinner's seat number and opens a SeatFragment,
 * which reports back through onSeatsSelected; that calls scheduleRide to post the booking and show
 * the server reply in a dialog. Picking another date, or the dialog's second button, finishes this
 * activity and starts a new copy with the trip extras copied into a Bundle.
 */
package com.gv.user;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.adapters.TimeSlot;
import app.adapters.TimeSlotAdapter;
import app.attrs.DatePickerChangeListener;
import app.attrs.SeatSelectionListener;
import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;

import com.zalnevan.SeatFragment;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.observers.DisposableObserver;

public class SelectedDayLimoActivity extends BaseActivity implements SeatSelectionListener {

    /**
     * Filled by loadTimeSlots on a computation thread and read by the adapters built on the main
     * thread. Parsed slots are appended to this same list.
     */
    ArrayList<TimeSlot> timeSlots = new ArrayList<>();
    GeneralFunctions generalFunc;
    GridView timeGridView;
    Button selectButton;
    ImageView backImage;
    String selectedDate = "";
    TextView titleText;
    ProgressBar loadingBar;
    TextView dateText;
    TextView amountText;
    ArrayAdapter<String> seatCountAdapter;
    Spinner quantitySpinner;
    String pickUpAddress;
    Double pickUpLatitude;
    Double pickUpLongitude;
    String destAddress;
    String destLatitude;
    String destLongitude;
    String cabTypeId;
    String dateTimeZone;
    Boolean nullReqPickUpFrag;
    String cabGeneralType;
    String userProfileJson;
    TimeSlotAdapter timeAdapter;
    /**
     * The day, month and year shown and queried. Month is zero-based as in Calendar.MONTH, so
     * every display and query string adds 1. onCreate replaces these defaults with the extras or
     * with today's date.
     */
    int selectedDay=1;
    int selectedMonth=1;
    int selectedYear=2017;
    public SeatFragment seatFragment = new SeatFragment();
    private ArrayList<String> seatLabels = new ArrayList<String>();
    /**
     * Zero-based spinner position, so 0 means one seat. onTimeSlotClick compares a slot's
     * remaining count against seatCount+1.
     */
    public int seatCount;
    /**
     * Day string plus slot title plus ":00", set when a slot with enough room is tapped and sent
     * by scheduleRide.
     */
    String selectedDateTime="";
    /**
     * Taken from the tapped slot, then lowered by scheduleRide before it is sent. For example, 9
     * remaining with spinner position 2 (three seats) gives 9 - 2 - 1 = 6.
     */
    int remainingSeats=9;
    String selectedTime="";




    /**
     * Closes this screen and opens MainActivity. Used by both the back image and the system back
     * key.
     */
    private void goToMainActivity(){
        finish();
        startActivity(new Intent(this,MainActivity.class));
    }

    private void onBackImageClick(View view)
    {
        goToMainActivity();
    }

    /**
     * Attached to the select button: rebuilds the grid adapter over whatever timeSlots holds right
     * now.
     */
    private void showTimeSlots(View view)
    {
        timeAdapter = new TimeSlotAdapter(this, timeSlots);
        timeGridView.setAdapter(timeAdapter);
    }

    private void onTimeSlotClick(AdapterView parent, View view, int position, long id)
    {
        // seatCount+1 is the real number of seats wanted. With 2 remaining and position 2 (three
        // seats), 2 < 3, so the toast appears and no seat picker opens.
        if(timeAdapter.getItem(position).getRemaining() < seatCount+1) {
            Toast.makeText(this, "Chuyến xe này không đủ chỗ", Toast.LENGTH_LONG).show();
        }
        else{
            selectedDateTime="";
            // The unpadded year-month-day string, a space, the slot title and ":00" for seconds;
            // scheduleRide sends this as the ride time.
            selectedDateTime = selectedDate +" "+ timeAdapter.getItem(position).getTitle() + ":00";

            selectedTime="";
            selectedTime=timeAdapter.getItem(position).getTitle();

            // A new fragment for each tap, seeded with the slot's nine seat flags, the zero-based
            // seat count and the member id. It answers through SeatSelectionListener.
            seatFragment = new SeatFragment();
            seatFragment.setSeatData(timeAdapter.getItem(position).getSeats(),seatCount,generalFunc.getMemberId());
            seatFragment.show(getSupportFragmentManager(),"Seat Frag");
            // Stored so scheduleRide can subtract the booked seats from this slot's count.
            remainingSeats=timeAdapter.getItem(position).getRemaining();
        }
    }

    /**
     * The dialog's own date-set callback only moves the calendar. Navigation is done by the
     * positive button in onDatePicked, which reads the int[] holders instead.
     */
    private static void setCalendarDate(Calendar calendar, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
    }

    /**
     * Writes the wheel values into one-element arrays so the OK-button lambda, created earlier,
     * sees the latest choice. The dialog title shows day, month+1 and year.
     * forwardDatePickerUpdate delegates here.
     */
    private static void updateDatePickerSelection(int[] year, int[] monthOfYear, int[] dayOfMonth, Calendar calendar, DatePickerDialog dialog, DatePicker view, int yearNow, int monthOfYearNow, int dayOfMonthNow) {
        year[0] = yearNow;
        monthOfYear[0] = monthOfYearNow;
        dayOfMonth[0] = dayOfMonthNow;
        calendar.set(year[0], monthOfYear[0], dayOfMonthNow);
        dialog.setTitle(dayOfMonth[0] + ",tháng " + (monthOfYear[0] + 1) + ", " + year[0]);
    }

    // Reopens this screen for the picked date.
    private void onDatePicked(int[] dayOfMonth, int[] monthOfYear, int[] year, DialogInterface dialog, int id) {
        // Only OK navigates. The SELECTED_* keys are the ones onCreate reads back, so the new
        // instance queries the picked day.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            Bundle bn = new Bundle();
            bn.putInt("SELECTED_DAY", dayOfMonth[0]);
            bn.putInt("SELECTED_MONTH", monthOfYear[0]);
            bn.putInt("SELECTED_YEARNOW", year[0]);
            bn.putString("getPickUpAddress", pickUpAddress);
            bn.putDouble("getPickUpLocationLAT", pickUpLatitude);
            bn.putDouble("getPickUpLocationLONG", pickUpLongitude);
            bn.putString("getDestAddress", destAddress);
            bn.putString("getDestLocLatitude", destLatitude);
            bn.putString("getDestLocLongitude", destLongitude);
            bn.putString("getSelectedCabTypeId", cabTypeId);

            bn.putString("selectedDateTimeZone", dateTimeZone);

            bn.putBoolean("nullreqPickUpFrag", nullReqPickUpFrag != null ? true : false);
            bn.putBoolean("nullreqPickUpFrag", true);
            bn.putString("getCurrentCabGeneralType", cabGeneralType);
            bn.putString("userProfileJson", userProfileJson);
            // This instance ends first, so the screen for the old date does not stay beneath the
            // new one.
            finish();
            new ActivityNavigator(this).startActivity(SelectedDayLimoActivity.class,bn);
        }
    }

    /**
     * Opens a spinner-style date dialog whose wheel changes are tracked by
     * DatePickerChangeListener in the shared arrays.
     */
    private void showDatePicker(Calendar calendar, int[] year, int[] monthOfYear, int[] dayOfMonth, View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year1, monthOfYear1, dayOfMonth1) -> setCalendarDate(calendar, view1, year1, monthOfYear1, dayOfMonth1), year[0], monthOfYear[0], dayOfMonth[0]);
        // Days before now cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        datePickerDialog.getDatePicker().setLayoutMode(1);
        // Re-seeds the wheels from the selected fields and installs the change listener that keeps
        // year, monthOfYear, dayOfMonth, the calendar and the dialog title in step.
        datePickerDialog.getDatePicker().init(selectedYear, selectedMonth, selectedDay, new DatePickerChangeListener(year, monthOfYear, dayOfMonth, calendar, datePickerDialog));
        // Replaces the default positive button so OK goes through onDatePicked with the same
        // arrays.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, id) -> onDatePicked(dayOfMonth, monthOfYear, year, dialog, id));

        datePickerDialog.show();
    }

    /**
     * Status "1" cancels the dialog, opens MainActivity and clears this task with finishAffinity.
     */
    private void onErrorDialogChoice(String buttonAction, DialogInterface dialog, int which) {
        if (buttonAction.equals("1")) {
            dialog.cancel();
            Bundle bn = new Bundle();
            new ActivityNavigator(this).startActivity(MainActivity.class, bn);
            finishAffinity();
        } else {
            // Any other status reopens this screen with the trip extras but no SELECTED_* extras,
            // so onCreate falls back to today's date.
            Bundle bn = new Bundle();
            bn.putString("getPickUpAddress", pickUpAddress);
            bn.putDouble("getPickUpLocationLAT", pickUpLatitude);
            bn.putDouble("getPickUpLocationLONG", pickUpLongitude);
            bn.putString("getDestAddress", destAddress);
            bn.putString("getDestLocLatitude", destLatitude);
            bn.putString("getDestLocLongitude", destLongitude);
            bn.putString("getSelectedCabTypeId", cabTypeId);

            bn.putString("selectedDateTimeZone", dateTimeZone);

            bn.putBoolean("nullreqPickUpFrag", nullReqPickUpFrag != null ? true : false);
            bn.putBoolean("nullreqPickUpFrag", true);
            bn.putString("getCurrentCabGeneralType", cabGeneralType);
            bn.putString("userProfileJson", userProfileJson);
            finish();
            new ActivityNavigator(this).startActivity(SelectedDayLimoActivity.class,bn);
        }
    }

    /**
     * Called from onCreate right after loadTimeSlots starts. It shows the current contents of
     * timeSlots; the request's onNext sets a new adapter once parsing ends.
     */
    private void refreshTimeGrid()
    {
        timeAdapter = new TimeSlotAdapter(this, timeSlots);
        timeGridView.setAdapter(timeAdapter);
    }

    /**
     * The seatCount parameter hides the field and arrives zero-based from the seat picker.
     */
    public void scheduleRide(ArrayList<Integer> selectedSeats,int seatCount)
    {
        remainingSeats=remainingSeats-seatCount-1;
        String appointmentdate = "";
        String quantity = "";
        seatCount=seatCount+1;

        PreferenceStore store = PreferenceStore.instance;
        // The trip type comes from preferences and defaults to "BookLimousine".
        String type = store.getString(this,"key_trip_type", "BookLimousine");
        String deviceToken = store.getDeviceId(this);
        Map<String, String> seatData = new HashMap<>();
        // Seat indexes are zero-based, so index 0 becomes key "iSeat1", each mapped to the member
        // id.
        for(int i=0;i<selectedSeats.size();i++)
        {
            seatData.put("iSeat"+(selectedSeats.get(i)+1),this.generalFunc.getMemberId());
        }

        // The remaining count, day, slot time and real seat count go as strings. The "Quantity"
        // extra is sent only when APP_TYPE is "UberX"; otherwise that argument is empty.
        disposables.add(apiService.scheduleARide(this.generalFunc.getMemberId(), pickUpAddress, String.valueOf(pickUpLatitude), String.valueOf(pickUpLongitude),
                deviceToken, type, destAddress,
                destLatitude, destLongitude,
                selectedDateTime, cabTypeId, dateTimeZone,
                String.valueOf(true), "", "", pickUpAddress, pickUpAddress, seatData,
                String.valueOf(remainingSeats), selectedDate, this.selectedTime,String.valueOf(seatCount), cabGeneralType,null,
                AppConstants.APP_TYPE.equalsIgnoreCase("UberX") ? getIntent().getStringExtra("Quantity") : "", appointmentdate, quantity,
                "0",null,null,null,
                null,null,null,"").subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String responseString) {
                // Runs on the computation scheduler. A null or empty body marks the response
                // failed; otherwise the message and status are read with MESSAGE_KEY and
                // STATUS_KEY.
                PagingResponse pagingResponse = new PagingResponse();
                if(responseString != null && !responseString.equals("")) {
                    String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY,responseString);
                    String action = GeneralFunctions.getJsonValue(AppConstants.STATUS_KEY,responseString);

                    pagingResponse.setMessage(message);
                    pagingResponse.setAction(action);
                } else {
                    pagingResponse.setIsFailed(true);
                }
                return pagingResponse;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
                // The loader appears as soon as the subscription starts, before any reply.
                showLoading(true, null);
            }

            @Override
            public void onNext(PagingResponse response) {
                showLoading(false, null);
                // Any reply that parsed, including the verification messages, ends in
                // showErrorDialog, with the status as buttonAction and the message as text.
                if(!response.getIsFailed()) {
                    if("DO_EMAIL_PHONE_VERIFY".equals(response.getMessage()) || "DO_PHONE_VERIFY".equals(response.getMessage()) || "DO_EMAIL_VERIFY".equals(response.getMessage())){


                        Bundle bn =new Bundle();
                        bn.putString("msg", ""+response.getMessage());
                        bn.putString("UserProfileJson",userProfileJson);


                    }
                    showErrorDialog(response.getAction(), response.getMessage());

                } else {
                    // Failed or empty replies get only the generic error, with no dialog.
                    generalFunc.showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network or parsing errors hide the loader and show the same generic error.
                showLoading(false, null);
                generalFunc.showError();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Hides the progress bar only if it is visible. Shared by both outcomes of loadTimeSlots.
     */
    public void hideLoading()
    {
        if(loadingBar.getVisibility() == View.VISIBLE)
        {
            loadingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Swaps the grid for the progress bar while the request is running; onNext and onError swap
     * them back.
     */
    public void loadTimeSlots()
    {
        if(timeGridView.getVisibility() == View.VISIBLE)
        {
            timeGridView.setVisibility(View.GONE);
        }
        if(loadingBar.getVisibility() != View.VISIBLE)
        {
            loadingBar.setVisibility(View.VISIBLE);
        }

        // The day string built in onCreate is the only query value, so selectedDate must be set
        // before this call.
        disposables.add(apiService.loadTimeLimo(selectedDate).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String responseString) {
                PagingResponse pagingResponse = new PagingResponse();
                if(responseString != null && !responseString.equals("")) {
                    // The boolean "Action" field decides whether "timeLimoArrList" is read at all.
                    boolean isDataAvailable = GeneralFunctions.getJsonBoolean("Action",responseString);
                    pagingResponse.setIsDataAvailable(isDataAvailable);
                    if (isDataAvailable) {
                        JSONArray timeArray = generalFunc.getJsonArray("timeLimoArrList", responseString);

                        // Each array element becomes one TimeSlot appended to the shared list, in
                        // server order.
                        for(int i=0;i<timeArray.length();i++)
                        {
                            JSONObject timeObj = generalFunc.getJsonObject(timeArray, i);
                            String remainingSeats = GeneralFunctions.getJsonValue("iRemainAmount", timeObj.toString());
                            String timeTitle = GeneralFunctions.getJsonValue("vTitle", timeObj.toString());
                            String timeId = GeneralFunctions.getJsonValue("idTime", timeObj.toString());
                            ArrayList<Integer> seats = new ArrayList<Integer>();
                            // Nine fields seat1 to seat9 are parsed with Integer.parseInt. A
                            // non-numeric value throws inside map and reaches onError, which
                            // leaves the grid unchanged.
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat1", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat2", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat3", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat4", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat5", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat6", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat7", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat8", timeObj.toString())));
                            seats.add(Integer.parseInt(GeneralFunctions.getJsonValue("seat9", timeObj.toString())));
                            // Remaining seats and id are parsed from strings too, so they fail the
                            // same way.
                            TimeSlot slot = new TimeSlot(timeTitle, Integer.parseInt(remainingSeats), Integer.parseInt(timeId),seats);
                            timeSlots.add(slot);
                        }
                    }
                } else {
                    pagingResponse.setIsFailed(true);
                }
                return pagingResponse;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            public void onNext(PagingResponse response) {
                // The grid becomes visible again in every onNext, but gets a new adapter only when
                // the reply parsed and reported data.
                hideLoading();
                timeGridView.setVisibility(View.VISIBLE);

                if(!response.getIsFailed()) {
                    if (response.getIsDataAvailable()) {

                        timeAdapter = new TimeSlotAdapter(SelectedDayLimoActivity.this, timeSlots);
                        timeGridView.setAdapter(timeAdapter);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error the grid is shown again with its old adapter and no message.
                hideLoading();
                timeGridView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void onBackPressed() {
        // super ends this activity; goToMainActivity then calls finish again and opens
        // MainActivity.
        super.onBackPressed();
        goToMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_day_limo);

        pickUpAddress = getIntent().getStringExtra("getPickUpAddress");
        // Missing coordinates default to 0.
        pickUpLatitude = getIntent().getDoubleExtra("getPickUpLocationLAT", 0);
        pickUpLongitude = getIntent().getDoubleExtra("getPickUpLocationLONG", 0);
        destAddress = getIntent().getStringExtra("getDestAddress");
        destLatitude = getIntent().getStringExtra("getDestLocLatitude");
        destLongitude = getIntent().getStringExtra("getDestLocLongitude");
        cabTypeId = getIntent().getStringExtra("getSelectedCabTypeId");
        dateTimeZone = getIntent().getStringExtra("selectedDateTimeZone");
        nullReqPickUpFrag = getIntent().getBooleanExtra("nullreqPickUpFrag", true);
        cabGeneralType = getIntent().getStringExtra("getCurrentCabGeneralType");
        userProfileJson = getIntent().getStringExtra("userProfileJson");

        // Nine labels, where index i means i+1 seats. This matches the zero-based seatCount and
        // the nine seat fields per slot.
        seatLabels.add("1 chỗ");
        seatLabels.add("2 chỗ");
        seatLabels.add("3 chỗ");
        seatLabels.add("4 chỗ");
        seatLabels.add("5 chỗ");
        seatLabels.add("6 chỗ");
        seatLabels.add("7 chỗ");
        seatLabels.add("8 chỗ");
        seatLabels.add("9 chỗ");

        seatCountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, seatLabels);
        seatCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



        generalFunc = new GeneralFunctions(this);

        timeGridView = findViewById(R.id.gvTimeLimousine);
        selectButton = findViewById(R.id.selected);
        loadingBar = findViewById(R.id.loading);
        dateText = findViewById(R.id.tvDate);
        quantitySpinner=findViewById(R.id.spinnerQuantily);
        amountText = findViewById(R.id.tvAmount);
        titleText = findViewById(R.id.titleTxt);
        backImage = findViewById(R.id.backImgView);

        backImage.setOnClickListener(view -> onBackImageClick(view));
        titleText.setText(getString(R.string.book_limousine_ticket));



        quantitySpinner.setAdapter(seatCountAdapter);
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows position+1 seats but stores the zero-based position.
                amountText.setText(getString(R.string.number_seats,(position+1)));
                seatCount=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Today's date is the fallback when the launching Intent has no SELECTED_* extras.
        final Calendar calendar = Calendar.getInstance();
        final int[] year = {calendar.get(Calendar.YEAR)};
        final int[] monthOfYear = {calendar.get(Calendar.MONTH)};
        final int[] dayOfMonth = {calendar.get(Calendar.DAY_OF_MONTH)};




        selectedDay = getIntent().getIntExtra("SELECTED_DAY", dayOfMonth[0]);
        selectedMonth = getIntent().getIntExtra("SELECTED_MONTH", monthOfYear[0]);
        selectedYear = getIntent().getIntExtra("SELECTED_YEARNOW", year[0]);
        // Unpadded, with month+1; for example, month index 2 and day 5 give a string ending in
        // "-3-5".
        selectedDate=selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;

        // Runs after the views and selectedDate are set, because loadTimeSlots uses both.
        loadTimeSlots();
        refreshTimeGrid();
        updateDateText();

        selectButton.setOnClickListener(view -> showTimeSlots(view));
        // Grid taps go through the seat-count check before any seat picker opens.
        timeGridView.setOnItemClickListener((parent, view, position, id) -> onTimeSlotClick(parent, view, position, id));
    }

    /**
     * Shows the selected date and makes the date text open the picker, seeded with one-element
     * arrays holding the current selection.
     */
    public void updateDateText()
    {
        final Calendar calendar = Calendar.getInstance();
        final int[] year = {selectedYear};
        final int[] monthOfYear = {selectedMonth};
        final int[] dayOfMonth = {selectedDay};

        Calendar calendarRes = calendar;
        // calendarRes is the same object as calendar, set to the selection and passed to the
        // picker callbacks.
        calendarRes.set(selectedYear,selectedMonth,selectedDay);

        dateText.setText(getString(com.goviet.passenger.R.string.date_time_format,selectedDay,(selectedMonth+1),selectedYear));
        dateText.setOnClickListener(view -> showDatePicker(calendarRes, year, monthOfYear, dayOfMonth, view));
    }

    /**
     * Shows the booking reply. Status "0" adds the error icon. Status "1" gives an "OK" button
     * that goes home; any other status gives "Chọn Lại", which reopens this screen.
     */
    public void showErrorDialog(String buttonAction, String errorMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_booking_view, null);
        alertDialog.setView(dialogView);

        TextView alertMessageTxt = dialogView.findViewById(R.id.titleTxt);
        ImageView msgImage = dialogView.findViewById(R.id.image);

        AlertDialog alertBox;

        if (buttonAction.equals("0")) {
            msgImage.setImageResource(R.drawable.ic_error);
        }

        alertMessageTxt.setText(errorMsg);
        String buttonName = "";
        if (buttonAction.equals("1")) {
            buttonName = "OK";
        } else {
            buttonName = "Chọn Lại";
        }
        alertDialog.setNegativeButton(buttonName, (dialog, which) -> onErrorDialogChoice(buttonAction, dialog, which));
        alertBox = alertDialog.create();
        // Neither back nor an outside touch closes the dialog, so the button is the only way out.
        alertBox.setCancelable(false);
        alertBox.setCanceledOnTouchOutside(false);
        alertBox.show();
    }


    @Override
    public void showSeatWarning(int mess) {
        switch(mess){
            case 1:
                Toast.makeText(this,getString(com.goviet.passenger.R.string.message_you_have_picked_enough_slots),Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this,getString(com.goviet.passenger.R.string.message_you_do_not_pick_enough_slots),Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this,getString(com.goviet.passenger.R.string.mesage_this_slot_is_not_available),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onSeatsSelected(int seatNum, ArrayList<Integer> selectedSeats,int seatCount) {
        switch(seatNum){
            case 1:
                scheduleRide(selectedSeats,seatCount);
                break;
            case 2:
                Toast.makeText(SelectedDayLimoActivity.this, "Bạn chưa chọn đủ ghế", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Public static entry point that takes the same arguments as the private helper and forwards
     * them unchanged.
     */
    public static  void  forwardDatePickerUpdate(int[] year,
                                                    int[] monthOfYear, int[] dayOfMonth,
                                                    Calendar calendar,
                                                    DatePickerDialog dialog,
                                                    DatePicker view, int yearNow,
                                                    int monthOfYearNow, int dayOfMonthNow) {
        updateDatePickerSelection(year,monthOfYear,dayOfMonth,calendar,dialog,view,yearNow,monthOfYearNow,dayOfMonthNow);
    }

}
