/*
 * Full-screen dialog that collects the sender or receiver details of a delivery: a location, a
 * name and a phone number, and for receivers also a category, weight, cash-on-delivery amount and
 * description. The argument bundle chooses the role and may carry an existing DeliveryInfoInput to
 * prefill. On Continue, every field is validated and copied into that object, which is posted in a
 * DeliveryInfoInputChangedEvent before the dialog closes. Locations come back from SearchActivity
 * and contacts from the system picker, both through onActivityResult. The COD field stays locked
 * until the stored profile passes the verification check; an ImageVerifyUploadedEvent refetches
 * the profile through DetailResponseMapper and DeliveryDetailResponseObserver, which write
 * userProfileId back.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.event.DeliveryInfoInputChangedEvent;
import com.event.ImageVerifyUploadedEvent;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.goviet.passenger.R;
import com.gv.user.SearchActivity;
import com.gv.user.UserVerificationActivity;
import com.model.DeliveryInfoInput;
import com.model.LocationInput;
import com.ui.LabeledTextInputLayout;
import com.ui.editBox.MaterialEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;

import io.reactivex.schedulers.Schedulers;

import app.locale.LocaleStrings;

import io.reactivex.Observable;

import api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;


import app.adapters.SimpleChoiceAdapter;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class InputDeliveryInformationFragment extends BaseDialogFragment {
    public static String TAG = "InputDeliveryInformationFragment";
    /**
     * Bundle key for a serializable DeliveryInfoInput to edit; when it is absent, a new one is
     * created in onCreateView.
     */
    public static String ARG_EDIT_DELIVERY_INFO = "EDIT_DELIVERY_INFO";
    /**
     * Bundle key whose value selects the role. Only a value equal to ARG_INPUT_RECEIVER gives the
     * receiver form; anything else, including a missing key, gives the sender form.
     */
    public static String ARG_INPUT_TYPE = "INPUT_TYPE";
    public static String ARG_INPUT_SENDER = "INPUT_SENDER";
    public static String ARG_INPUT_RECEIVER = "INPUT_RECEIVER";
    /**
     * Fallback coordinates sent to the location search when no location has been chosen yet;
     * Bundle.getDouble yields 0.0 for a missing key.
     */
    public static String ARG_NEARBY_LAT = "LOCATION_NEARBY_LAT";
    public static String ARG_NEARBY_LON = "LOCATION_NEARBY_LON";

    @BindView(R.id.tv_full_address)
    TextView fullAddress;
    @BindView(R.id.tv_short_address)
    TextView shortAddress;
    @BindView(R.id.edt_name)
    LabeledTextInputLayout edtName;
    @BindView(R.id.edt_phone)
    LabeledTextInputLayout edtPhone;
    @BindView(R.id.edt_cod)
    MaterialEditText edtCOD;
    @BindView(R.id.cod_note)
    TextView codNoteText;
    @BindView(R.id.edt_weight)
    LabeledTextInputLayout edtWeight;
    @BindView(R.id.edt_description)
    LabeledTextInputLayout edtDescription;
    @BindView(R.id.btn_continue)
    AppCompatButton btnContinue;
    @BindView(R.id.select_category_group)
    ChipGroup selectCategoryGroup;
    @BindView(R.id.iv_location_image)
    ImageView locationImage;
    @BindView(R.id.error_location_not_input)
    TextView errorLocationNotInput;
    @BindView(R.id.error_invalid_cod)
    TextView errorInvalidCOD;
    @BindView(R.id.error_category_input)
    TextView errorCategoryInput;
    @BindView(R.id.conslayout_location)
    ConstraintLayout locationHolder;
    @BindView(R.id.package_detail_layout)
    LinearLayout mPackageDetailLayout;
    @BindView(R.id.tvNoAddress)
    TextView noAddress;
    /**
     * Created in onCreateView and used for labels, stored values and the verification check.
     */
    GeneralFunctions session;
    /**
     * The values being edited. They are filled from the arguments, updated by location results,
     * and overwritten from the fields when Continue succeeds.
     */
    private DeliveryInfoInput deliveryInfo;

    /**
     * Keeps a single highlighted chip. It first repaints the previous selection with the
     * unselected colours, then paints the clicked chip as selected and records it in selectedChip.
     */
    private final View.OnClickListener chipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            errorCategoryInput.setVisibility(View.GONE);
            // When createCategoryChip preselects a chip, selectedChip already points to it. This
            // block resets its colours and the next block repaints it at once.
            if (selectedChip != null) {
                selectedChip.getChipIcon().setTint(getResources().getColor(R.color.primary_color));
                selectedChip.setTextColor(getResources().getColor(R.color.primary_color));
                selectedChip.setChipBackgroundColorResource(R.color.primary_01);
            }

            if ((v instanceof Chip)) {
                selectedChip = (Chip) v;
                selectedChip.getChipIcon().setTint(getResources().getColor(R.color.white));
                selectedChip.setChipBackgroundColorResource(R.color.primary_color);
                selectedChip.setTextColor(getResources().getColor(R.color.white));
            }
        }
    };
    /**
     * The chosen category chip, null until a chip is clicked or preselected; Continue requires it
     * on the receiver form.
     */
    private Chip selectedChip;
    private String inputType = "";
    /**
     * Last text the COD watcher wrote into the field; incoming text equal to it is not reformatted
     * again.
     */
    private String formattedCod = "";
    /**
     * Profile value passed to the verification check and to the verification screen. It is read
     * from the session in onCreateView and replaced by DeliveryDetailResponseObserver.
     */
    String userProfileId = "";


    /**
     * Writes a picked contact into the name and phone fields. Setting the phone text triggers the
     * phone watchers, so non-digits are stripped and any phone error is cleared.
     */
    private void fillContactInfo(String name, String number) {
        edtName.getEditText().setText(name);

        edtPhone.getEditText().setText(number);
    }


    /**
     * Inflates one chip for a category label and picks its icon by exact label match; any label
     * not listed gets the generic icon. A chip whose label equals the category already stored in
     * deliveryInfo is selected as it is created.
     */
    private Chip createCategoryChip(String category) {
        int chipIcon;
        switch (category) {
            case "Dễ vỡ":
                chipIcon = R.drawable.ic_category_fragile;
                break;
            case "Giấy tờ":
                chipIcon = R.drawable.ic_category_document;
                break;
            case "Điện tử":
                chipIcon = R.drawable.ic_category_electronic;
                break;
            case "Quần áo":
                chipIcon = R.drawable.ic_category_clothes;
                break;
            case "Thực phẩm":
                chipIcon = R.drawable.ic_category_food;
                break;
            default:
                chipIcon = R.drawable.ic_category_other;
        }
        Chip chip = (Chip) LayoutInflater.from(requireContext()).inflate(R.layout.delivery_category_chip, selectCategoryGroup, false);
        chip.setChipIconResource(chipIcon);
        chip.getChipIcon().setTint(getResources().getColor(R.color.primary_color));
        chip.setText(category);
        chip.setOnClickListener(chipClickListener);
        if (category.equals(deliveryInfo.getCategory())){
            selectedChip = chip;
            // callOnClick runs chipClickListener, which gives the preselected chip the selected
            // colours.
            chip.callOnClick();
        }
        return chip;
    }

    /**
     * Starts the system picker with request code 2121, which onActivityResult matches. If starting
     * it throws, a toast is shown instead.
     */
    private void pickContact(View view) {
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
            contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // This setType replaces the type set on the line before, so the picker returns phone
            // rows, which onActivityResult reads for number and name.
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, 2121);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.message_can_not_open_contacts), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs when the instance id task completes. If the task failed, or reading its result throws,
     * the token stays null and the request is still sent. The body is fetched on the io scheduler,
     * mapped to GetDetailResponse on the computation scheduler and delivered on the main thread,
     * where the observer updates userProfileId. The subscription is added to disposables.
     */
    private void fetchDetailWithToken(Task<InstanceIdResult> task) {
        String token = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult().getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        Observable<String> detail = ApiClient.create(getActivity(), sessionManager)
                .getDetail(sessionManager.getMemberId(),
                        "Android", PassengerUtils.getVersionName(), AppConstants.APP_TYPE, token);

        disposables.add(detail.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new DetailResponseMapper(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DeliveryDetailResponseObserver(this)));
    }

    /**
     * Starts SearchActivity with request code 10001. An existing location is sent as its address,
     * under "destination" for a receiver or "source" for a sender, plus its coordinates. Otherwise
     * the nearby coordinates from the arguments are sent. "check" is 1 for a receiver and 0 for a
     * sender.
     */
    private void openLocationSearch() {
        if (deliveryInfo == null) return;
        Bundle params = new Bundle();
        if (deliveryInfo.getLocationInput() != null) {
            params.putString(deliveryInfo.isReceiver() ? "destination" : "source", deliveryInfo.getLocationInput().getAddress());
            params.putDouble("la", deliveryInfo.getLocationInput().getLatitude());
            params.putDouble("lo", deliveryInfo.getLocationInput().getLongitude());
        } else if (getArguments() != null) {
            params.putDouble("la", getArguments().getDouble(ARG_NEARBY_LAT));
            params.putDouble("lo", getArguments().getDouble(ARG_NEARBY_LON));
        }
        params.putInt("check", deliveryInfo.isReceiver() ? 1 : 0);
        params.putString("REQUEST_TYPE", "REQUEST_DELIVERY");
        Intent i = new Intent(getActivity(), SearchActivity.class);
        i.putExtras(params);
        startActivityForResult(i, 10001);
    }

    /**
     * Adds one chip per entry of the semicolon-separated goods-type label, trimming each entry.
     * For example, "A; B ;C" yields chips A, B and C. An empty label adds no chips.
     */
    private void loadCategories() {
        String category_list = session.getLabel("", "LBL_GOODS_TYPES");
        if (!TextUtils.isEmpty(category_list)) {
            String[] categories = category_list.split(";");
            if (categories.length > 0) {
                for (String category : categories) {
                    selectCategoryGroup.addView(createCategoryChip(category.trim()));
                }
            }
        }
    }

    /**
     * Shows a chosen address and hides both the missing-location error and the placeholder text.
     */
    private void showAddress(String pAddress) {
        if (!TextUtils.isEmpty(pAddress)) {
            errorLocationNotInput.setVisibility(View.GONE);
            noAddress.setVisibility(View.GONE);
            fullAddress.setVisibility(View.VISIBLE);
            fullAddress.setText(pAddress);
            // The short form keeps the first two comma-separated parts, so "12 A St, Ward 1,
            // District 3" gives "12 A St, Ward 1". Without a comma, the whole address is shown as
            // the short form. An empty address changes nothing, so the placeholder stays.
            if (pAddress.contains(",")) {
                String shortAddressText = "";
                String[] addressSplit = pAddress.split(",");
                if (addressSplit.length > 0) {
                    shortAddressText += addressSplit[0];
                    if (addressSplit.length > 1) {
                        shortAddressText += "," + addressSplit[1];
                    }
                    shortAddress.setText(shortAddressText);
                    shortAddress.setVisibility(View.VISIBLE);
                }
            } else {
                shortAddress.setText(pAddress);
                shortAddress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the two requests this fragment starts: 10001 for the location search and 2121 for
     * the contact picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A location result without a non-empty address is ignored. A missing "lat" or "lng" extra
        // falls back to 0.0.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
            if (data.hasExtra("address") && !TextUtils.isEmpty(data.getStringExtra("address"))) {
                if (deliveryInfo == null) {
                    deliveryInfo = new DeliveryInfoInput();
                }
                LocationInput locationInput = new LocationInput();
                locationInput.setAddress(data.getStringExtra("address"));
                locationInput.setLatitude(data.getDoubleExtra("lat", 0.0));
                locationInput.setLongitude(data.getDoubleExtra("lng", 0.0));
                locationInput.setStateName(data.getStringExtra("stateName"));
                locationInput.setCountryName(data.getStringExtra("countryName"));
                if (deliveryInfo == null) {
                    deliveryInfo = new DeliveryInfoInput();
                }
                deliveryInfo.setLocationInput(locationInput);
                showAddress(data.getStringExtra("address"));
            }
        } else if (requestCode == 2121 && data != null) {
            Uri contactUri = data.getData();
            if (contactUri != null) {
                if (getActivity() == null) return;

                // try-with-resources closes the cursor. Only the first row is read, and a column
                // that is not found yields an empty string.
                try (Cursor cursor = getActivity().getContentResolver()
                        .query(contactUri, new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE},
                                null, null, null)) {
                    String number;
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor
                                .getColumnIndex(Phone.NUMBER);
                        number = columnIndex >= 0 ? cursor.getString(columnIndex)
                                : "";
                        columnIndex = cursor
                                .getColumnIndex(Phone.DISPLAY_NAME);
                        String name = columnIndex >= 0 ? cursor.getString(columnIndex)
                                : "";
                        fillContactInfo(name, number);
                    }
                }
            }
        }

    }

    /**
     * Upper bound for the COD amount. The COD watcher caps typed values at this bound, and
     * Continue rejects amounts outside 1,000 to this value.
     */
    private final int MAX_COD = 500000;

    /**
     * Builds the 31 weight options once per instance. Index 0 has its own label, and indices 1 to
     * 30 are "1kg" to "30kg", so each of those options' index equals its kilograms.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.GVTaxiTheme_App);
        for (int i = 0; i < 31; i++) {
            String weight = i + "kg";
            if (i == 0) {
                weight = "Nhỏ hơn 1kg";
            }
            weightOptions.add(weight);
        }

    }

    /**
     * Binds the views, reads the role and any existing input from the arguments, sets up
     * role-specific labels, validation watchers and click handlers, and then prefills the fields
     * from deliveryInfo.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_input_delivery_information, container, false);
        ButterKnife.bind(this, v);
        session = new GeneralFunctions(getContext());
        if (getArguments() != null) {
            // An existing DeliveryInfoInput from the caller is edited in place. Without one, a new
            // object is created whose receiver flag follows the input type.
            deliveryInfo = (DeliveryInfoInput) getArguments().getSerializable(ARG_EDIT_DELIVERY_INFO);
            inputType = getArguments().getString(ARG_INPUT_TYPE, ARG_INPUT_SENDER);
            // Profile value saved earlier under "User_Profile", which the COD click handler uses
            // for the verification check.
            userProfileId = session.retrieveValue("User_Profile");
            if (deliveryInfo == null) {
                deliveryInfo = new DeliveryInfoInput();
                deliveryInfo.setReceiver(ARG_INPUT_RECEIVER.equals(inputType));
            }
            if (deliveryInfo != null && deliveryInfo.getLocationInput() != null && !TextUtils.isEmpty(deliveryInfo.getLocationInput().getAddress())) {
                showAddress(deliveryInfo.getLocationInput().getAddress());
            }
        }
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The title, labels and hints all switch on whether this is the receiver form.
        toolbar.setTitle(ARG_INPUT_RECEIVER.equals(inputType) ? R.string.title_save_delivery_receiver_information : R.string.title_save_delivery_sender_information);

        edtName.setLabel(getString(ARG_INPUT_RECEIVER.equals(inputType) ? R.string.title_receiver_name : R.string.title_sender_name), true);
        edtName.getEditText().setHint(getString(ARG_INPUT_RECEIVER.equals(inputType) ? R.string.hint_input_receiver_name : R.string.hint_input_sender_name));
        // Clearing the error on each edit removes the message that Continue set, as soon as the
        // user types.
        edtName.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edtName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtPhone.setLabel(getString(ARG_INPUT_RECEIVER.equals(inputType) ? R.string.title_receiver_phone : R.string.title_sender_phone), true);
        edtPhone.getEditText().setHint(getString(ARG_INPUT_RECEIVER.equals(inputType) ? R.string.hint_input_receiver_phone : R.string.hint_input_sender_phone));
        edtPhone.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edtPhone.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtCOD.setBothText(getString(R.string.title_cod));
        edtCOD.setShowClearButton(false);

        edtWeight.setLabel(getString(R.string.title_delivery_weight), true);
        // The weight field starts out holding the prompt text, so non-empty text alone does not
        // prove a choice; Continue also checks selectedWeightIndex.
        edtWeight.getEditText().setText(R.string.hint_select_weight);
        edtWeight.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                edtWeight.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtDescription.setLabel(getString(R.string.title_delivery_description), false);
        edtDescription.getEditText().setHint(getString(R.string.hint_input_delivery_description));

        // Symbol used to strip formatting from the COD text. Currency.getSymbol() looks it up for
        // the default locale.
        final String currencySymbol = Currency.getInstance("VND").getSymbol();
        edtCOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassengerUtils.hideSoftInput(getActivity());
                // Unverified users are sent to verification before the COD field is enabled
                boolean isVerifyUser = session.isUserVerified(userProfileId);

                if (!isVerifyUser) {
                    Bundle bn = new Bundle();
                    bn.putString(UserVerificationActivity.EXTRA_USER_PROFILE_JSON, userProfileId);
                    new ActivityNavigator(getContext()).startActivity(UserVerificationActivity.class, bn);
                    return;
                }

                // The field becomes focusable only on the first click by a verified user; later
                // clicks skip this block.
                if (!edtCOD.isFocusable()) {
                    edtCOD.setFocusableInTouchMode(true);
                    edtCOD.setFocusable(true);
                    edtCOD.requestFocus();

                    // Show the keyboard
                    if (getContext() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(edtCOD, 0);
                        }
                    }
                }

            }
        });
        // Strips every non-digit as the user types; for example, "090-123 45" becomes "09012345".
        // The watcher removes itself before setText so that its own change does not re-enter it,
        // then moves the cursor to the end and re-adds itself.
        edtPhone.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditText editText = edtPhone.getEditText();
                editText.removeTextChangedListener(this);
                String inputString = s.toString().replaceAll("\\D+", "");
                editText.setText(inputString);
                editText.setSelection(inputString.length());
                editText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Reformats the COD with grouping separators on every change. The currency symbol, commas,
        // dots and all other non-digits are removed. The digits are then parsed as a BigInteger,
        // so input of any length parses, and the value is capped at MAX_COD.
        edtCOD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text identical to the last formatted value is not processed again.
                if (charSequence.toString().equals(formattedCod)) {
                    return;
                }
                String inputString = charSequence.toString()
                        .replaceAll("[" + currencySymbol + ",]", "")
                        .replaceAll("[" + currencySymbol + ".]", "")
                        .replaceAll("\\D+", "");
                if (!TextUtils.isEmpty(inputString)) {
                    edtCOD.removeTextChangedListener(this);
                    NumberFormat formatter = new DecimalFormat("#,###");
                    // Example: typing 1234567 gives min(1234567, 500000) = 500000, shown as
                    // "500,000" in a locale that groups with commas. Typing 25000 gives "25,000"
                    // and a note showing 475,000 left.
                    int cleanValue = new BigInteger(inputString).min(BigInteger.valueOf(MAX_COD)).intValue();
                    String formatedValue = formatter.format(cleanValue);

                    // The remaining-amount note appears only for amounts from 1,000 up to MAX_COD;
                    // smaller amounts hide it.
                    if (cleanValue >= 1000 && cleanValue <= MAX_COD) {
                        codNoteText.setText(String.format(getString(R.string.title_cod_price_left), formatter.format(MAX_COD - cleanValue)));
                        codNoteText.setVisibility(View.VISIBLE);
                    } else {
                        codNoteText.setVisibility(View.GONE);
                    }
                    formattedCod = formatedValue;
                    edtCOD.setText(formatedValue);
                    edtCOD.setSelection(formatedValue.length());
                    edtCOD.addTextChangedListener(this);
                } else {
                    codNoteText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadCategories();
        // Runs every check before returning, so all failing fields show their errors together.
        // Only when every check passes does it copy the fields into deliveryInfo, post the event
        // and close the dialog.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isLocationPass = deliveryInfo != null && deliveryInfo.getLocationInput() != null;
                errorLocationNotInput.setVisibility(isLocationPass ? View.GONE: View.VISIBLE);

                boolean isCodValuePass = true;
                errorInvalidCOD.setVisibility(View.GONE);
                // COD is optional. An empty field passes; otherwise the amount must lie between
                // 1,000 and MAX_COD, and a failure swaps the note for the error.
                if (ARG_INPUT_RECEIVER.equals(inputType)) {
                    String codValue = edtCOD.getText().toString().replaceAll("[" + currencySymbol + ",]", "").replaceAll("[" + currencySymbol + ".]", "").replaceAll("\\D+", "");
                    if (!TextUtils.isEmpty(codValue)) {
                        int numericCodValue = Integer.parseInt(codValue);
                        if (numericCodValue < 1000 || numericCodValue > MAX_COD) {
                            isCodValuePass =  false;
                            codNoteText.setVisibility(View.GONE);
                            errorInvalidCOD.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Category and weight are required only on the receiver form; a sender always
                // passes both checks.
                boolean isCategoryPass =
                        !ARG_INPUT_RECEIVER.equals(inputType) ||
                                !(selectedChip == null || TextUtils.isEmpty(selectedChip.getText()));


                if (!isCategoryPass) {
                    errorCategoryInput.setVisibility(View.VISIBLE);
                }
                boolean isWeightPass =
                        !ARG_INPUT_RECEIVER.equals(inputType) ||
                                !(TextUtils.isEmpty(edtWeight.getEditText().getText()) || selectedWeightIndex == -1);

                if (!isWeightPass) {
                    edtWeight.setError(getResources().getString(R.string.message_error_delivery_input_weight));
                }

                String noticeMessage = LocaleStrings.getInstance().fieldRequiredError;
                //Check for Name EditText
                boolean isNameFilled = PassengerUtils.isEditTextFilled(edtName.getEditText());
                if (!isNameFilled) {
                    edtName.setError(noticeMessage);
                }

                boolean isPhoneFilled = PassengerUtils.isEditTextFilled(edtPhone.getEditText());
                //Check for Phone Edit Text
                if (!isPhoneFilled) {
                    edtPhone.setError(noticeMessage);
                } else if(edtPhone.getEditText().getText().toString().length() < 10) {
                    edtPhone.setError(getString(R.string.message_invalid_phone_required_length));
                    isPhoneFilled = false;
                } else{
                    isPhoneFilled = true;
                }

                if (
                        !isLocationPass ||
                                !isCodValuePass ||
                                !isCategoryPass ||
                                !isWeightPass ||
                                !isNameFilled ||
                                !isPhoneFilled) {
                    return;
                }

                //Get all inputs
                DeliveryInfoInputChangedEvent event = new DeliveryInfoInputChangedEvent();
                if(deliveryInfo == null) {
                    deliveryInfo = new DeliveryInfoInput();
                }
                deliveryInfo.setReceiver(ARG_INPUT_RECEIVER.equals(inputType));
                deliveryInfo.setName(edtName.getEditText().getText().toString());
                deliveryInfo.setPhone(edtPhone.getEditText().getText().toString());
                deliveryInfo.setLocationInput(deliveryInfo.getLocationInput());
                // A sender stores null for category and weight. On the receiver form, selectedChip
                // is non-null here because the category check has passed.
                deliveryInfo.setCategory(ARG_INPUT_RECEIVER.equals(inputType) ? selectedChip.getText().toString() : null);
                deliveryInfo.setWeight(ARG_INPUT_RECEIVER.equals(inputType) ? edtWeight.getEditText().getText().toString() : null);
                // An empty COD is stored as 0. The description is saved only for receivers, whose
                // form shows that field.
                if (ARG_INPUT_RECEIVER.equals(inputType)) {
                    String codValue = edtCOD.getText().toString().replaceAll("[" + currencySymbol + ",]", "").replaceAll("[" + currencySymbol + ".]", "").replaceAll("\\D+", "");
                    if (!TextUtils.isEmpty(codValue)) {
                        int numericCodValue = Integer.parseInt(codValue);
                        deliveryInfo.setCod(numericCodValue);
                    } else {
                        deliveryInfo.setCod(0);
                    }
                    deliveryInfo.setDescription(edtDescription.getEditText().getText().toString());
                }

                event.setInput(deliveryInfo);

                EventBus.getDefault().post(event);
                dismiss();
            }
        });

        locationHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassengerUtils.hideSoftInput(getActivity());
                openLocationSearch();
            }
        });
        // Shows the weight options in a bottom sheet and passes the current text to the adapter.
        // Choosing an option stores its index and writes its label into the field, which also
        // clears the weight error through its watcher.
        edtWeight.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassengerUtils.hideSoftInput(getActivity());
                BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
                dialog.setContentView(R.layout.bottom_sheet_with_list);
                ((TextView) dialog.findViewById(R.id.title)).setText(R.string.hint_select_weight);
                dialog.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.loading).setVisibility(View.GONE);
                RecyclerView recyclerView = dialog.findViewById(R.id.item_list);
                SimpleChoiceAdapter adapter = new SimpleChoiceAdapter(getContext(), edtWeight.getEditText().getText().toString(), weightOptions);
                adapter.setOnChoiceListener((index, item) -> {
                    selectedWeightIndex = index;
                    edtWeight.getEditText().setText(weightOptions.get(selectedWeightIndex));
                    dialog.dismiss();
                });
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
                dialog.show();
            }
        });
        // The end icon of the name field opens the contact picker.
        edtName.setEndIconOnClickListener(this::pickContact);
        if (ARG_INPUT_RECEIVER.equals(inputType)) {
            edtDescription.setVisibility(View.VISIBLE);
            locationImage.setImageResource(R.drawable.pindest);
            errorLocationNotInput.setText(R.string.message_error_delivery_input_location_receiver);
            noAddress.setText(R.string.title_input_receiver_location);
        } else {
            // A sender never sees the package details section, which matches the receiver-only
            // checks in Continue.
            mPackageDetailLayout.setVisibility(View.GONE);
            locationImage.setImageResource(R.drawable.pinsource);
            errorLocationNotInput.setText(R.string.message_error_delivery_input_location_sender);
            noAddress.setText(R.string.title_input_sender_location);
        }
        if (deliveryInfo != null) {
            if (!TextUtils.isEmpty(deliveryInfo.getName())) {
                edtName.getEditText().setText(deliveryInfo.getName());
            }
            if (!TextUtils.isEmpty(deliveryInfo.getPhone())) {
                edtPhone.getEditText().setText(deliveryInfo.getPhone());
            }
            // A stored COD of 0 leaves the field empty. A positive value is set formatted and then
            // passes through the COD watcher again.
            if (deliveryInfo.getCod() > 0) {
                NumberFormat formatter = new DecimalFormat("#,###");
                String formatedValue = formatter.format(deliveryInfo.getCod());
                edtCOD.setText(formatedValue);
            }
            if (!TextUtils.isEmpty(deliveryInfo.getWeight())) {
                // A stored weight is restored only when it exactly matches one of the options.
                // Otherwise the index stays -1 and the prompt text remains.
                selectedWeightIndex = weightOptions.indexOf(deliveryInfo.getWeight());
                if (selectedWeightIndex != -1) {
                    edtWeight.getEditText().setText(deliveryInfo.getWeight());
                }
            }
            if (!TextUtils.isEmpty(deliveryInfo.getDescription())) {
                edtDescription.getEditText().setText(deliveryInfo.getDescription());
            }
        }

        // Without a stored address, the location search opens as soon as the view is created.
        if (deliveryInfo == null || deliveryInfo.getLocationInput() == null || TextUtils.isEmpty(deliveryInfo.getLocationInput().getAddress())) {
            openLocationSearch();
        }

        // The check avoids registering twice if the view is created again for the same instance;
        // unregistering happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return v;
    }

    List<String> weightOptions = new ArrayList<>();
    private int selectedWeightIndex = -1;

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * After a verification image upload, this gets the instance id and then refetches the profile
     * through fetchDetailWithToken, so the COD check sees the updated profile. The complete
     * listener runs whether or not the task succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageVerifyUploadedEvent(ImageVerifyUploadedEvent event) {
        if (getActivity() == null)
            return;

        if (event != null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this::fetchDetailWithToken).addOnFailureListener(Throwable::printStackTrace);
        }
    }

    /**
     * Stretches the dialog window to fill the screen each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
