/*
 * Shows the member's saved vehicles for a tow-truck booking and passes the chosen one on to the
 * main screen. onCreate wires the header buttons and a list adapter over the shared vehicles list,
 * then calls loadVehicles. loadVehicles fetches the list on an IO thread, parses each JSON entry
 * into a map of five string fields on a computation thread, and swaps the parsed maps into the
 * shared list on the main thread. Row actions come back through onItemAction: delete and edit open
 * a yes/no box, and select builds a bundle from this screen's extras plus the vehicle id and
 * quantity. Coming back from the add screen with RESULT_OK reloads the list.
 */
package com.gv.user;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.VehicleListAdapter;
import app.util.passenger.AppConstants;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;
import com.ui.GenerateAlertBox;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's action listener so row taps on delete, edit or select come back to
 * onItemAction.
 */
public class TowTruckSelectVehicleActivity extends BaseActivity implements
      VehicleListAdapter.ItemActionListener
{

      /**
       * Supplies labels, the member id, JSON helpers and message or error dialogs for every step
       * below.
       */
      GeneralFunctions utils;

      TextView titleView;
      ImageView addVehicleView;
      ImageView backView;
      RecyclerView recyclerView;
      /**
       * Built once in onCreate over the vehicles list, so every change to that list needs a
       * notifyDataSetChanged call to show up.
       */
      VehicleListAdapter vehicleAdapter;
      /**
       * Shared with the adapter by reference. loadVehicles clears it and the response handler
       * refills it, so it must stay the same instance the adapter was built with.
       */
      ArrayList<HashMap<String, String>> vehicles = new ArrayList<>();
      ProgressBar progressBar;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_tow_truck_select_vehicle);
            utils = new GeneralFunctions(getActivityContext());

            titleView = findViewById(R.id.titleTxt);
            addVehicleView = findViewById(R.id.addVehicleTxtView);
            // The add icon is made visible here whatever the layout sets, because it is the only
            // way into the add screen.
            addVehicleView.setVisibility(View.VISIBLE);
            backView = findViewById(R.id.backImgView);
            recyclerView = findViewById(R.id.vehiclesListRecyclerView);

            progressBar = findViewById(R.id.towTruckLoading);

            // One listener class serves both header views and tells them apart by view id.
            backView.setOnClickListener(new HeaderClickListener());
            addVehicleView.setOnClickListener(new HeaderClickListener());

            titleView.setText(
                  utils.getLabel("Choose Vehicles", "LBL_CHOOSE_VEHICLE"));

            // Setup RecyclerView
            vehicleAdapter = new VehicleListAdapter(getActivityContext(), vehicles,utils);
            recyclerView.setAdapter(vehicleAdapter);
            vehicleAdapter.notifyDataSetChanged();

            // Without this listener, delete, edit and select taps on rows would reach nothing.
            vehicleAdapter.setOnItemActionListener(this);

            // The first load runs last, because loadVehicles touches both progressBar and
            // vehicleAdapter, which must already be set.
            loadVehicles();
      }

      /**
       * Any button id other than 1 dismisses the box.
       */
      private static void handleDeleteConfirmation(GenerateAlertBox alertBox, int btnId) {
            if (btnId != 1) {
                  alertBox.dismiss();
            }
      }

      /**
       * Public and also called from onActivityResult after a vehicle is added, so it must work
       * both on a fresh screen and on one with rows.
       */
      public void loadVehicles() {
            progressBar.setVisibility(View.VISIBLE);
            // Empties the shown list at once so old rows vanish while the request is in flight,
            // and stay gone if it fails.
            vehicles.clear();
            vehicleAdapter.notifyDataSetChanged();
            // Filled on the computation thread and only copied into vehicles on the main thread,
            // so the adapter's list is never changed off the main thread.
            final ArrayList<HashMap<String, String>> loaded = new ArrayList<>();

            // Added to disposables so this request is disposed together with the others held
            // there.
            disposables.add(
                  apiService.displayUserVehicles(utils.getMemberId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                              @Override
                              public PagingResponse apply(String response) {
                                    PagingResponse pagingResponse = new PagingResponse();

                                    // An empty body counts as a failure and ends in showError; a
                                    // non-empty body with a false status instead carries the
                                    // server's message.
                                    if (response != null && !response.equals("")) {
                                          boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                                          pagingResponse.setIsDataAvailable(isDataAvail);

                                          if (isDataAvail) {

                                                // Each entry of the message array becomes one map,
                                                // with all five values read as strings from that
                                                // entry's JSON text.
                                                JSONArray jobjArray = utils.getJsonArray(AppConstants.MESSAGE_KEY, response);

                                                for (int i = 0; i < jobjArray.length(); i++) {
                                                      JSONObject jobject = utils.getJsonObject(jobjArray, i);

                                                      HashMap<String, String> map = new HashMap<>();
                                                      map.put("vTitle", GeneralFunctions.getJsonValue("vTitle", jobject.toString()));
                                                      map.put("vMake", GeneralFunctions.getJsonValue("vMake", jobject.toString()));
                                                      map.put("iUserVehicleId", GeneralFunctions.getJsonValue("iUserVehicleId", jobject.toString()));
                                                      map.put("iYear", GeneralFunctions.getJsonValue("iYear", jobject.toString()));
                                                      map.put("vColour", GeneralFunctions.getJsonValue("vColour", jobject.toString()));
                                                      loaded.add(map);
                                                }
                                          } else {
                                                // The message is kept as a label key and resolved on
                                                // the main thread in onNext.
                                                pagingResponse.setMessage(
                                                      GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response)
                                                );
                                          }
                                    } else {
                                          pagingResponse.setIsFailed(true);
                                    }

                                    return pagingResponse;
                              }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<PagingResponse>() {
                              @Override
                              public void onNext(PagingResponse pagingResponse) {
                                    progressBar.setVisibility(View.GONE);
                                    // Three outcomes: failed shows a generic error, no data shows
                                    // the server message, and data replaces the list.
                                    if (!pagingResponse.getIsFailed()) {
                                          // Success
                                          if (pagingResponse.getIsDataAvailable()) {
                                                // Clearing again keeps the list to exactly the
                                                // parsed entries, even if another load refilled it
                                                // since this request began.
                                                vehicles.clear();
                                                vehicles.addAll(loaded);
                                                vehicleAdapter.notifyDataSetChanged();
                                          } else {
                                                // The list stays empty from the clear at the start
                                                // of loadVehicles.
                                                utils.showMessage("", utils.getLabel("", pagingResponse.getMessage()));
                                          }
                                    } else {
                                          utils.showError();
                                    }
                              }

                              @Override
                              public void onError(Throwable e) {
                                    // Covers network and parse errors; the spinner must be hidden
                                    // here too, or it would keep showing.
                                    progressBar.setVisibility(View.GONE);
                                    utils.showError();
                              }

                              @Override
                              public void onComplete() {}
                        })
            );
      }
      public class HeaderClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                  int viewId = view.getId();
                  if (viewId == R.id.backImgView) {
                        // Calling through super skips any onBackPressed override in this class and
                        // goes straight to the parent's behaviour.
                        TowTruckSelectVehicleActivity.super.onBackPressed();
                  }
                  else if (viewId == R.id.addVehicleTxtView) {
                        // 136: request code for adding a vehicle
                        new ActivityNavigator(getActivityContext()).startActivityForResult(
                              TowTruckAddVehicleActivity.class, null,
                              136
                        );
                  }
            }
      }

      public Context getActivityContext() {
            return TowTruckSelectVehicleActivity.this;
      }

      @Override
      public void onItemAction(String type, int position) {
            // Types are compared ignoring case, so "Select" and "select" both match; any other
            // type does nothing.
            if(type.equalsIgnoreCase("delete"))
            {

                  // Each tap builds a new box; the lambda captures it so the handler can dismiss
                  // that same box.
                  GenerateAlertBox generateAlert = new GenerateAlertBox(getActivityContext());
                  generateAlert.setContent("", utils.getLabel("", "LBL_DELETE_VEHICLE_CONFIRM"));
                  generateAlert.setButtonClickListener(btnId -> handleDeleteConfirmation(generateAlert, btnId));
                  generateAlert.setPositiveButton(utils.getLabel("", "LBL_BTN_YES_TXT"));
                  generateAlert.setNegativeButton(utils.getLabel("", "LBL_BTN_NO_TXT"));
                  generateAlert.show();
            } else if (type.equalsIgnoreCase("edit")) {
                  GenerateAlertBox generateAlert = new GenerateAlertBox(getActivityContext());
                  generateAlert.setContent("", utils.getLabel("", "LBL_EDIT_VEHICLE_CONFIRM"));
                  // Any button id other than 1 dismisses the box.
                  generateAlert.setButtonClickListener(new GenerateAlertBox.HandleAlertBtnClick() {
                        @Override
                        public void onAlertButtonClick(int btnId) {
                              if (btnId != 1) {
                                    generateAlert.dismiss();
                              }
                        }
                  });
                  generateAlert.setPositiveButton(utils.getLabel("", "LBL_BTN_YES_TXT"));
                  generateAlert.setNegativeButton(utils.getLabel("", "LBL_BTN_NO_TXT"));
                  generateAlert.show();
            }else if (type.equalsIgnoreCase("Select")) {
                  // The position indexes vehicles directly, so it must be a row position from the
                  // adapter built over this same list.
                  String iUserVehicleId = vehicles.get(position).get("iUserVehicleId");
                  String selectedVehicleName = getIntent().getStringExtra("SelectedVehicleTypeId");
                  String userProfileJson = getIntent().getStringExtra("USER_PROFILE_JSON");
                  String quantity = getIntent().getStringExtra("Quantity");
                  String selectedQty = "1";
                  // A null or "0" quantity becomes "1"; any other value passes through, so "3"
                  // stays "3".
                  if (quantity != null && !quantity.equals("0")) {
                              selectedQty = quantity;
                  } else {
                        selectedQty = "1";
                  }
                  Bundle bn = new Bundle();
                  // The booking map also gets what this screen was opened with (the truck's cartype).
                  if (getIntent().getExtras() != null) bn.putAll(getIntent().getExtras());
                  // These puts come after putAll, so they win over copied extras with the same
                  // keys; USER_PROFILE_JSON and SelectedVehicleTypeId carry the same values read
                  // above, while Quantity gets the normalised one.
                  bn.putString("USER_PROFILE_JSON", userProfileJson);
                  bn.putString("iUserVehicleId", iUserVehicleId);
                  bn.putString("SelectedVehicleTypeId", selectedVehicleName);
                  bn.putString("Quantity", selectedQty);
                  // The bundle goes to MainActivity, and this screen is left on the back stack.
                  new ActivityNavigator(getActivityContext()).startActivity(MainActivity.class, bn);
            }
      }

      @Override
      protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 136: request code for adding a vehicle
            if (requestCode == 136 && resultCode == RESULT_OK) {
                  // A cancelled add, or any other request code, leaves the current list as it is.
                  loadVehicles();
            }
      }

}
