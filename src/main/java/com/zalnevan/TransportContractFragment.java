/*
 * Shows a full-screen contract sheet for one trip. onCreateView fills the rider's name and phone
 * from the stored user profile. When the arguments carry trip JSON under TRIP_DATA_ARG_KEY, it
 * also fills the driver, vehicle, route, distance and start and end times from that JSON. The
 * passenger list starts with the rider and gains one blank entry per extra seat, and it reaches
 * PassengerListAdapter only at the end of onCreateView. Fare entries go through
 * populateFareDetails, which adds one row per entry to fareDetailDisplayArea via addFareDetailRow,
 * and onStart stretches the dialog window over the screen.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.goviet.passenger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.PassengerListAdapter;
import app.util.passenger.BrowserUtils;
import app.util.passenger.PassengerUtils;

/**
 * The sessionManager used throughout is not declared here, so it comes from BaseDialogFragment.
 */
public class TransportContractFragment extends BaseDialogFragment {
    public static String TAG = TransportContractFragment.class.getSimpleName();

    @BindView(R.id.menuImageBtn)
    ImageView menuImageBtn;
    @BindView(R.id.contractPolicy)
    LinearLayout contractPolicy;
    @BindView(R.id.driverName)
    TextView driverName;
    @BindView(R.id.driverPhone)
    TextView driverPhone;
    @BindView(R.id.vehiclePlate)
    TextView vehiclePlate;
    @BindView(R.id.numberOfSeats)
    TextView numberOfSeats;
    @BindView(R.id.sourceAddress)
    TextView sourceAddress;
    @BindView(R.id.destAddress)
    TextView destAddress;
    @BindView(R.id.startTime)
    TextView startTime;
    @BindView(R.id.endTime)
    TextView endTime;
    @BindView(R.id.distance)
    TextView distance;
    @BindView(R.id.passengerName)
    TextView passengerName;
    @BindView(R.id.passengerPhone)
    TextView passengerPhone;
    @BindView(R.id.fareDetailDisplayArea)
    LinearLayout fareDetailDisplayArea;

    @BindView(R.id.rvPassengers)
    RecyclerView rvPassengers;

    PassengerListAdapter passengerAdapter;

    /**
     * Row data for the passenger list; each map holds a "name" and a "year" key, and the rider's
     * map is added first.
     */
    ArrayList<HashMap<String, String>> passengers = new ArrayList<>();
    /**
     * Arguments key whose string value is the trip JSON; if it is absent or empty, only the rider
     * fields and the one-row passenger list are filled.
     */
    public static String TRIP_DATA_ARG_KEY = "TRIP_DATA";

    /**
     * Group number of the previous fare entry that had a "group" key; starting at -1111 makes a
     * first entry with any other group count as new.
     */
    int lastGroup = -1111;

    /**
     * Clears earlier rows before adding new ones, so a repeat call replaces the fare list instead
     * of stacking it; a null array leaves the area untouched.
     */
    private void populateFareDetails(JSONArray farerArr) {

        if (farerArr == null) {
            return;
        }
        if (fareDetailDisplayArea.getChildCount() > 0) {
            fareDetailDisplayArea.removeAllViewsInLayout();
        }

        for (int i = 0; i < farerArr.length(); i++) {
            JSONObject obj_temp = sessionManager.getJsonObject(farerArr, i);
            String title = "";
            String value = "";
            boolean isBold = true;
            boolean isNewGroup = true;
            try {
                // Every key is scanned, so "bold" and "group" are found wherever they sit in the
                // entry, while the title comes from the first key only.
                for (int k = 0; k < obj_temp.names().length(); k++) {
                    if ("bold".equalsIgnoreCase(obj_temp.names().getString(k))) {
                        isBold = "true".equalsIgnoreCase(obj_temp.get(obj_temp.names().getString(k)).toString());
                    }
                    if ("group".equalsIgnoreCase(obj_temp.names().getString(k))) {
                        int currentGroup = Integer.parseInt(obj_temp.get(obj_temp.names().getString(k)).toString());
                        // Example: entries with groups 1, 1, 2 give isNewGroup true, false, true;
                        // an entry without a "group" key keeps the initial true.
                        isNewGroup = lastGroup != currentGroup;
                        lastGroup = currentGroup;
                    }
                }
                // The first key of each entry is the row title, its value the row value
                String key = "" + obj_temp.names().getString(0);
                value = "" + obj_temp.get(key).toString();
                title = key;

                boolean isLastRow = false;
                // Only the final array entry is flagged, and addFareDetailRow gives that row its
                // divider and bold text.
                if (farerArr.length() - 1 == i) {
                    isLastRow = true;
                }
                addFareDetailRow(title, value, isLastRow, isNewGroup, isBold);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Inflates one fare row and appends it to fareDetailDisplayArea, so rows appear in call order;
     * it does nothing once the fragment has no activity.
     */
    private void addFareDetailRow(String title, String value, boolean isLastRow,
                                  boolean isNewGroup, boolean isBold) {

        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout params on the row's root are ignored until addView gives
        // the row defaults.
        View convertView = inflater.inflate(R.layout.design_fare_deatil_row_details, null);
        TableRow FareDetailRow = convertView.findViewById(R.id.FareDetailRow);
        TableLayout fair_area = convertView.findViewById(R.id.fair_area);
        View divider = convertView.findViewById(R.id.divider);
        TextView titleHTxt = convertView.findViewById(R.id.titleHTxt);
        TextView titleVTxt = convertView.findViewById(R.id.titleVTxt);
        titleHTxt.setText(sessionManager.convertNumber(title));
        titleVTxt.setText(sessionManager.convertNumber(value));

        // Only the last row shows its divider; every other row hides it with GONE, so it takes no
        // space.
        if (isLastRow == true) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        // The last row is widened to fill its parent and set in bold; the colours match in both
        // branches, so weight is the only visible difference.
        if (isLastRow == true) {
            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            fair_area.setLayoutParams(tableRowParams);
            FareDetailRow.setLayoutParams(tableRowParams);

            titleHTxt.setTypeface(Typeface.DEFAULT_BOLD);
            titleHTxt.setTextColor(Color.parseColor("#303030"));
            titleVTxt.setTypeface(Typeface.DEFAULT_BOLD);
            titleVTxt.setTextColor(Color.parseColor("#111111"));
        } else {

            titleHTxt.setTypeface(Typeface.DEFAULT);
            titleHTxt.setTextColor(Color.parseColor("#303030"));

            titleVTxt.setTypeface(Typeface.DEFAULT);
            titleVTxt.setTextColor(Color.parseColor("#111111"));
        }


        fareDetailDisplayArea.addView(convertView);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The views must be bound before any setText, and the rider map is added before the
     * seat-filler maps so the rider is always the first row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_transport_contract,container,false);
        ButterKnife.bind(this, view);
        // The rider's details come from the stored profile, not from the trip JSON.
        String userprofileJson = sessionManager.retrieveValue("User_Profile");
        String riderName = com.general.files.GeneralFunctions.getJsonValue("vName", userprofileJson);
        String riderPhone= com.general.files.GeneralFunctions.getJsonValue("vPhone", userprofileJson);
        // A number without a leading zero gets one, e.g. "912345678" becomes "0912345678"; one
        // that already starts with 0 is kept.
        if (!riderPhone.startsWith("0"))
            riderPhone ="0"+riderPhone;
        passengerName.setText(riderName);
        passengerPhone.setText(riderPhone);

        HashMap<String, String> info = new HashMap<>();
        info.put("name", riderName);
        info.put("year", "");

        passengers.add(info);
        if (getArguments() != null ){
            String tripDataJson = getArguments().getString(TRIP_DATA_ARG_KEY);
            if (!TextUtils.isEmpty(tripDataJson)){
                // fill data
                String driverDetailsJson = com.general.files.GeneralFunctions.getJsonValue("DriverDetails", tripDataJson);
                // These locals shadow the view fields of the same names, which is why the setText
                // calls below go through this.
                String driverName = com.general.files.GeneralFunctions.getJsonValue("vName", driverDetailsJson);
                String driverPhone = com.general.files.GeneralFunctions.getJsonValue("vPhone", driverDetailsJson);
                // Same leading-zero rule as for the rider's phone.
                if (!driverPhone.startsWith("0")){
                    driverPhone = "0"+driverPhone;
                }

                this.driverName.setText(driverName);
                this.driverPhone.setText(driverPhone);

                String driverCarDetailsJson = com.general.files.GeneralFunctions.getJsonValue("DriverCarDetails", tripDataJson);
                this.vehiclePlate.setText(com.general.files.GeneralFunctions.getJsonValue("vLicencePlate", driverCarDetailsJson));
                // The seat count is shown as text and parsed again below to size the passenger
                // list.
                String carSeats = com.general.files.GeneralFunctions.getJsonValue("iPersonSize", driverCarDetailsJson);
                this.numberOfSeats.setText(carSeats);

                this.sourceAddress.setText(com.general.files.GeneralFunctions.getJsonValue("tSaddress", tripDataJson));
                this.destAddress.setText(com.general.files.GeneralFunctions.getJsonValue("tDaddress", tripDataJson));

                String tripDistance = com.general.files.GeneralFunctions.getJsonValue("fDistance", tripDataJson);
                // The distance string is shown as received plus a " km" suffix, with no rounding,
                // so "12.5" shows as "12.5 km".
                this.distance.setText(tripDistance + " km");


                try {
                    // Both times are set only after every parse succeeds. A bad date or a missing
                    // per-km value leaves both fields unchanged; a distance such as "12.5" counts
                    // its part of a kilometre.
                    String startDate = com.general.files.GeneralFunctions.getJsonValue("tStartDate", tripDataJson);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = formatter.parse(startDate);
                    int DRIVER_ARRIVED_MIN_TIME_PER_MINUTE = Integer.parseInt(com.general.files.GeneralFunctions.getJsonValue("DRIVER_ARRIVED_MIN_TIME_PER_MINUTE", userprofileJson));
                    // Estimated end time: minutes per km times the trip distance
                    int arrivedMin = (int) Math.round(DRIVER_ARRIVED_MIN_TIME_PER_MINUTE * Double.parseDouble(tripDistance));

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MINUTE, arrivedMin);

                    // The output drops the seconds and puts the day first, in the form dd/MM/yyyy
                    // HH:mm.
                    SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    startTime.setText(myFormat.format(date));
                    endTime.setText(myFormat.format(calendar.getTime()));


                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // A count of n adds n-1 blank rows after the rider, so 4 seats give 4 rows in
                    // all; a count of 1 or less, or text that doesn't parse, leaves only the
                    // rider.
                    int intCarSeat = Integer.parseInt(carSeats);
                    if (intCarSeat>1){
                        for (int i=0; i < intCarSeat-1; i++){
                            HashMap<String, String> anotherInfo = new HashMap<>();
                            anotherInfo.put("name","");
                            anotherInfo.put("year","");
                            passengers.add(anotherInfo);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


                JSONArray fareDetailsNewAarry = null;
                // Fare rows are added only when the trip JSON has the HistoryFareDetailsNewArr key
                // and it yields an array.
                if (sessionManager.isJSONkeyAvail("HistoryFareDetailsNewArr", tripDataJson)) {
                    fareDetailsNewAarry = sessionManager.getJsonArray("HistoryFareDetailsNewArr", tripDataJson);
                }
                if (fareDetailsNewAarry != null) {
                    populateFareDetails(fareDetailsNewAarry);
                }
            }
        }

        // The menu button only closes the dialog.
        menuImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contractPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The policy URL comes from a string resource and is opened through BrowserUtils.
                BrowserUtils.openUrl(getActivity(), getString(R.string.url_web_contract_policy));
            }
        });

        // The adapter is built after the seat loop has finished growing the passengers list, so it
        // starts with every row.
        rvPassengers.setLayoutManager(new LinearLayoutManager(getContext()));
        passengerAdapter = new PassengerListAdapter(getActivity(), passengers);
        rvPassengers.setAdapter(passengerAdapter);


        return view;
    }

    /**
     * The sizing waits for onStart, when the dialog's window exists; without a dialog, for example
     * when the fragment is embedded, this step is skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
