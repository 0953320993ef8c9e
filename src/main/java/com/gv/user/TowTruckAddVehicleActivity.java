/*
 * Collects a vehicle's make, model, year and colour and sends them to the server for the current
 * member. It also lets the user show a photo from the camera or gallery in the camera box.
 * onCreate wires the views and then starts loadVehicleDetails, which fetches the make, model and
 * year data, keeps each make as a JSON string in makeList and builds the year picker. The make and
 * model pickers read makeList through selectedMakeIndex and write makeId and modelId, which
 * submitVehicle sends with the typed year and colour. Both requests parse the raw response on a
 * computation thread into a PagingResponse, then act on it on the main thread, and each
 * subscription is added to disposables.
 */
package com.gv.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.general.files.ActivityNavigator;
import com.general.files.FieldTouchListener;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;
import com.ui.CreateRoundedView;
import com.ui.MaterialRippleLayout;
import com.ui.SelectableRoundedImageView;
import com.ui.editBox.MaterialEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;
import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import util.ImageUriFactory;

public class TowTruckAddVehicleActivity extends BaseActivity {
    TextView titleText;
    ImageView backImageView;
    ImageView cameraImageView;
    Button submitButton;
    GeneralFunctions generalFunctions;
    String pendingText = "";
    /**
     * makeDialog stays null until the first make tap and is reset to null after each load, so it
     * gets rebuilt from the new makeList. yearDialog stays null until a load succeeds.
     */
    AlertDialog makeDialog, modelDialog, yearDialog;
    /**
     * Written inside map on a computation thread and read by buildYearDialog on the main thread,
     * after onNext has been delivered.
     */
    JSONArray yearList;
    /**
     * Each entry is the JSON text of one make object, with its vMake, iMakeId and vModellist, so
     * the model picker can re-parse it later.
     */
    ArrayList<String> makeList = new ArrayList<String>();
    /**
     * Server id of the chosen make; empty until a make is picked.
     */
    String makeId = "";
    /**
     * Server id of the chosen model; empty until a model is picked, and cleared again whenever a
     * new make is picked.
     */
    String modelId = "";
    MaterialEditText makeEditText;
    MaterialEditText modelEditText;
    MaterialEditText yearEditText;
    MaterialEditText colorEditText;
    /**
     * Index into makeList of the last make picked. Because it starts at 0, opening the model
     * picker before picking a make lists the first make's models.
     */
    int selectedMakeIndex = 0;
    /** Where the camera writes the photo (request 100). */
    Uri imageUri;


    /**
     * Sends makeId, modelId and the current year and colour text exactly as they stand. A status
     * false reply shows its message, and a success closes the screen.
     */
    private void submitVehicle() {


        // The request is subscribed on the io scheduler, the response is parsed on computation,
        // and the observer runs on the main thread, where views may be touched.
        disposables.add(apiService.updateUserVehicleDetails(generalFunctions.getMemberId(), makeId, modelId, yearEditText.getText().toString(), colorEditText.getText().toString()).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();
                        // A null or empty body marks a failure. Otherwise the status key sets
                        // isDataAvailable, and the message is read only when the status is false.
                        if (responseString == null || responseString.equals("")) {
                            response.setIsFailed(true);
                        } else {
                            boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseString);
                            response.setIsDataAvailable(isDataAvail);
                            if (isDataAvail == false) {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                            }
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {

                    @Override
                    public void onNext(PagingResponse responseBody) {
                        showLoading(false, null);
                        if (responseBody.getIsFailed() == false) {

                            if (responseBody.getIsDataAvailable() == true) {

                                // Vehicle saved: leave the screen.
                                new ActivityNavigator(getContext()).navigate();
                                // After the navigator call, this click goes through ClickHandler,
                                // which calls the superclass onBackPressed to leave the screen.
                                backImageView.performClick();

                            } else {
                                // The server message is used as a label key, looked up with an
                                // empty default.
                                generalFunctions.showMessage("", generalFunctions.getLabel("", responseBody.getMessage()));
                            }
                        } else {
                            // Reached when the body was null or empty.
                            generalFunctions.showError();
                        }


                    }


                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Runs on subscribe, so the loader is visible before the request starts.
                        // Only onNext and onError hide it; onComplete leaves it alone.
                        showLoading(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {

                    }

                }));


    }


    private void loadVehicleDetails() {


        // Filled on the computation thread and copied into makeList only in onNext, so makeList
        // itself is changed only on the main thread.
        final ArrayList<String> loadedMakes = new ArrayList<String>();
        disposables.add(apiService.getUserVehicleDetails().subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();
                        if (responseString == null || responseString.equals("")) {
                            response.setIsFailed(true);
                        } else {
                            // Cleared before the status check, so a status false reply leaves it
                            // empty, and makeList is then emptied too.
                            loadedMakes.clear();
                            boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseString);
                            response.setIsDataAvailable(isDataAvail);
                            if (isDataAvail == true) {

                                JSONObject responseObj = generalFunctions.getJsonObject("message", responseString);

                                // The year list is taken whether or not the message object has
                                // other keys; carlist is read only when the object is non-empty.
                                yearList = generalFunctions.getJsonArray("year", responseObj.toString());
                                if (responseObj.length() > 0) {

                                    JSONArray carListArray = generalFunctions.getJsonArray("carlist", responseObj.toString());

                                    if (carListArray != null) {

                                        // Each make is kept as its JSON string, including its model list.
                                        for (int i = 0; i < carListArray.length(); i++) {
                                            JSONObject obj = generalFunctions.getJsonObject(carListArray, i);
                                            loadedMakes.add(obj.toString());
                                        }


                                    }
                                }

                            } else {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                            }
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {

                    @Override
                    public void onNext(PagingResponse responseBody) {
                        showLoading(false, null);
                        if (responseBody.getIsFailed() == false) {
                            // The make list is replaced, and makeDialog is nulled so the next make
                            // tap rebuilds it from the new entries.
                            makeList.clear();
                            makeList.addAll(loadedMakes);
                            makeDialog = null;
                            // On status false the year picker is not rebuilt, so any earlier
                            // yearDialog stays in place.
                            if (responseBody.getIsDataAvailable() == false) {
                                generalFunctions.showMessage("", generalFunctions.getLabel("", responseBody.getMessage()));
                            }
                            if (responseBody.getIsDataAvailable()) {
                                buildYearDialog();
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }


                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {

                    }

                }));

    }

    /** The year picker over the server's year list; a pick fills the year field. */
    private void buildYearDialog() {
        // A null yearList gives an empty picker. With year ["2020","2021"] there are two items,
        // and tapping index 1 puts "2021" in the year field.
        final CharSequence[] years = new CharSequence[yearList == null ? 0 : yearList.length()];
        for (int i = 0; i < years.length; i++) {
            years[i] = yearList.optString(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(generalFunctions.getLabel("Select Year", "LBL_SELECT_YEAR"));
        // The listener captures the years array, so the index it gets maps straight to the text
        // shown.
        builder.setItems(years, (dialog, item) -> yearEditText.setText(years[item]));
        yearDialog = builder.create();
        if (generalFunctions.shouldAdjustDialog()) {
            generalFunctions.adjustDialog(yearDialog);
        }
    }

    /** The photo taken (request 100) or picked from the gallery (request 2) shows in the camera box. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result leaves the current image as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera writes to the imageUri passed as EXTRA_OUTPUT, so the photo is loaded from
        // there rather than from the returned intent.
        if (requestCode == 100 && imageUri != null) {
            Glide.with(this).load(imageUri).centerCrop().into(cameraImageView);
        } else if (requestCode == 2 && data != null && data.getData() != null) {
            Glide.with(this).load(data.getData()).centerCrop().into(cameraImageView);
        }
    }

    /**
     * Lists the vTitle of each model in the selected make's vModellist. A pick fills the model
     * field and sets modelId from iModelId.
     */
    private void showModelDialog() {
        final ArrayList<String> modellist = new ArrayList<>();

        // Before any load makeList is empty, so with index 0 and size 0 no dialog is shown.
        if (selectedMakeIndex >= makeList.size()) {
            return;
        }
        JSONArray vModelList = generalFunctions.getJsonArray("vModellist", makeList.get(selectedMakeIndex));

        // A make without a vModellist array opens no dialog.
        if (vModelList != null) {


            for (int i = 0; i < vModelList.length(); i++) {
                JSONObject item = generalFunctions.getJsonObject(vModelList, i);

                modellist.add(GeneralFunctions.getJsonValue("vTitle", item.toString()));
            }


            CharSequence[] items = modellist.toArray(new CharSequence[modellist.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(generalFunctions.getLabel("Select Models", "LBL_SELECT_MODEL"));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    if (makeDialog != null) {
                        makeDialog.dismiss();
                    }


                    // The list is re-parsed at click time. Its order matches the one used to build
                    // the items, so index item points at the same model.
                    JSONArray vModelListItr = generalFunctions.getJsonArray("vModellist", makeList.get(selectedMakeIndex));

                    JSONObject item_1 = generalFunctions.getJsonObject(vModelListItr, item);

                    modelEditText.setText(GeneralFunctions.getJsonValue("vTitle", item_1.toString()));
                    modelId = GeneralFunctions.getJsonValue("iModelId", item_1.toString());

                }
            });
            // Unlike the make dialog, this one is rebuilt on every tap, so it always reflects the
            // current selectedMakeIndex.
            modelDialog = builder.create();


            if (generalFunctions.shouldAdjustDialog()) {
                generalFunctions.adjustDialog(modelDialog);
            }


            modelDialog.show();


        }

    }


    /**
     * One instance is made per view; each routes by the clicked view's id.
     */
    public class ClickHandler implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.backImgView) {
                // Calls the superclass onBackPressed directly.
                TowTruckAddVehicleActivity.super.onBackPressed();
            } else if (id == submitButton.getId()) {
                submitVehicle();
            } else if (id == R.id.makeSelectBox) {
                // The make dialog is built from makeList on the first tap and reused after that,
                // until a load replaces makeList.
                if (makeDialog == null) {
                    showMakeDialog();
                } else {
                    makeDialog.show();
                }
            } else if (id == R.id.modelSelectBox) {
                showModelDialog();
            } else if (id == R.id.yearSelectBox) {
                // Taps do nothing until a successful load has built the year dialog.
                if (yearDialog != null) {
                    yearDialog.show();
                }
            } else if (id == R.id.camImgVIew) {
                // Only checks the permission; when it is missing, a message is shown and no
                // request is made here.
                if (generalFunctions.isCameraPermissionGranted()) {
                    new ImageSourceDialog().run();
                } else {
                    generalFunctions.showMessage(getRootView(), "Allow this app to use camera.");
                }
            }

        }
    }


    private boolean hasCamera() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * Each launch makes a new target URI and stores it in imageUri before starting.
     * onActivityResult therefore loads the latest capture.
     */
    public void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri = ImageUriFactory.Companion.createImageUri(this));
        startActivityForResult(captureIntent, 100);
    }

    /**
     * Request code 2 is the one onActivityResult treats as a gallery pick.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
    }

    /**
     * Builds a bottom sheet with camera and gallery icons. Either icon cancels the sheet before
     * starting its action.
     */
    class ImageSourceDialog implements Runnable {
        private static void dismissDialog(Dialog dialog, View view) {
            dialog.cancel();
        }


        @Override
        public void run() {
            final Dialog dialog = new Dialog(getContext(), R.style.ImageSourceDialogStyle);
            dialog.setContentView(R.layout.design_image_source_select);

            TextView chooseCatHTxt = dialog.findViewById(R.id.chooseImgHTxt);
            chooseCatHTxt.setText(generalFunctions.getLabel("Choose Category", "LBL_CHOOSE_CATEGORY"));

            SelectableRoundedImageView cameraImageView = dialog.findViewById(R.id.cameraIconImgView);
            SelectableRoundedImageView imageView = dialog.findViewById(R.id.galleryIconImgView);
            ImageView closeView = dialog.findViewById(R.id.closeDialogImgView);


            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog(dialog, view);
                }
            });


            // Both icons get the same CreateRoundedView settings (dark theme colour, 25dp
            // converted to pixels, 0, transparent colour) and are then tinted with the theme text
            // colour.
            CreateRoundedView createRoundedView = new CreateRoundedView(ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_Dark_1),
                    PassengerUtils.dpToPx((getContext()), 25.0F),
                    0, Color.parseColor("#00000000"), cameraImageView);
            cameraImageView.setColorFilter(ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_TXT_1));
            CreateRoundedView createRoundedView2 = new CreateRoundedView(ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_Dark_1),
                    PassengerUtils.dpToPx((getContext()), 25.0F),
                    0, Color.parseColor("#00000000"), imageView);
            imageView.setColorFilter(ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_TXT_1));
            cameraImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Checks for camera hardware; devices without it get the
                    // LBL_NOT_SUPPORT_CAMERA_TXT message instead.
                    if (!hasCamera()) {

                        generalFunctions.showMessage(getRootView(), generalFunctions.getLabel("", "LBL_NOT_SUPPORT_CAMERA_TXT"));

                    } else {
                        openCamera();
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    openGallery();
                }
            });

            // Tapping outside the sheet cancels it, like the close icon does.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            // Docks the sheet to the bottom of the screen at full width and content height.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.show();
        }
    }

    public View getRootView() {

        return generalFunctions.getCurrentView(this);
    }


    /**
     * Builds a path Pictures/Temp/IMG_<yyyyMMdd_HHmmss>.jpg for type 1. It returns null for any
     * other type or when the Temp directory can't be made. Only the File object is created, not
     * the file on disk.
     */
    public File createImageFile(int _fileType) {
        File _photoFile = null, _storageDir = null;
        File tmpDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Temp");

        if (!tmpDirectory.exists()) {
            if (!tmpDirectory.mkdirs()) {
                return null;
            }
        }

        _storageDir = tmpDirectory;

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        try {

            if (_fileType == 1) {
                return new File(_storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _photoFile;
    }

    /**
     * Wraps createImageFile's result, so callers must pass a type for which that method returns a
     * file.
     */
    public Uri getImageUri(int _fileType) {
        return Uri.fromFile(createImageFile(_fileType));
    }


    public Context getContext() {
        return this;
    }

    /**
     * Builds the make picker from the vMake of each makeList entry. Item positions equal makeList
     * indexes, which the click handler relies on.
     */
    private void showMakeDialog() {
        final ArrayList<String> makelist = new ArrayList<>();

        for (int i = 0; i < makeList.size(); i++) {
            makelist.add(GeneralFunctions.getJsonValue("vMake", makeList.get(i)));

        }

        CharSequence[] items = makelist.toArray(new CharSequence[makelist.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(generalFunctions.getLabel("Select Make", "LBL_SELECT_MAKE"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (makeDialog != null) {
                    makeDialog.dismiss();
                }


                makeEditText.setText(GeneralFunctions.getJsonValue("vMake", makeList.get(item)));
                // makeId and selectedMakeIndex are set together, so the model picker reads models
                // of the same make whose id is submitted.
                makeId = GeneralFunctions.getJsonValue("iMakeId", makeList.get(item));

                selectedMakeIndex = item;

                // A new make invalidates the chosen model.
                modelId = "";
                modelEditText.setText("");

            }
        });
        makeDialog = builder.create();


        if (generalFunctions.shouldAdjustDialog()) {
            generalFunctions.adjustDialog(makeDialog);
        }


        makeDialog.show();


    }

    /**
     * The three picker fields can't be typed into; taps on them go to ClickHandler, which opens
     * the matching dialog.
     */
    private void setupEditTextListeners() {
        PassengerUtils.makeNonEditable(makeEditText);
        PassengerUtils.makeNonEditable(modelEditText);
        PassengerUtils.makeNonEditable(yearEditText);


        makeEditText.setOnTouchListener(new FieldTouchListener());
        modelEditText.setOnTouchListener(new FieldTouchListener());
        yearEditText.setOnTouchListener(new FieldTouchListener());


        makeEditText.setOnClickListener(new ClickHandler());
        modelEditText.setOnClickListener(new ClickHandler());
        yearEditText.setOnClickListener(new ClickHandler());


    }

    private void setupLabels() {
        titleText.setText(generalFunctions.getLabel("Add Your Vehicle", "LBL_ADD_VEHICLE_TXT"));
        makeEditText.setBothText(generalFunctions.getLabel("Make", "LBL_MAKE_TXT"));
        yearEditText.setBothText(generalFunctions.getLabel("Year", "LBL_YEAR_TXT"));
        modelEditText.setBothText(generalFunctions.getLabel("Model", "LBL_MODEL_TXT"));
        colorEditText.setBothText(generalFunctions.getLabel("Color", "LBL_COLOR_TXT"));

        // Runs each field's label focus animator once at setup.
        makeEditText.getLabelFocusAnimator().start();
        yearEditText.getLabelFocusAnimator().start();
        modelEditText.getLabelFocusAnimator().start();
        colorEditText.getLabelFocusAnimator().start();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tow_truck_add_vehicle);
        generalFunctions = new GeneralFunctions(getContext());


        titleText = findViewById(R.id.titleTxt);
        backImageView = findViewById(R.id.backImgView);

        cameraImageView = findViewById(R.id.camImgVIew);

        // The submit button is the child view inside the ripple layout.
        submitButton = (Button) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();

        makeEditText = findViewById(R.id.makeSelectBox);
        modelEditText = findViewById(R.id.modelSelectBox);
        yearEditText = findViewById(R.id.yearSelectBox);
        colorEditText = findViewById(R.id.colorEditBox);


        // Gives the button a fresh id that ClickHandler matches through submitButton.getId().
        submitButton.setId(PassengerUtils.newViewId());

        submitButton.setText(generalFunctions.getLabel("", "LBL_BTN_SUBMIT_TXT"));
        cameraImageView.setOnClickListener(new ClickHandler());
        backImageView.setOnClickListener(new ClickHandler());
        submitButton.setOnClickListener(new ClickHandler());
        // setupLabels runs afterwards and sets the title again with LBL_ADD_VEHICLE_TXT, so that
        // text is the one that stays.
        titleText.setText(generalFunctions.getLabel("Add Vehicle", "LBL_ADD_VEHICLE"));

        setupEditTextListeners();
        setupLabels();

        // Started last, after every view and listener is in place, since onNext fills makeList and
        // builds the year dialog on them.
        loadVehicleDetails();

    }
}
