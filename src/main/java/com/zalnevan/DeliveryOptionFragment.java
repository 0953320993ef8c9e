/*
 * Shows a full-screen dialog inflated from dialog_delivery_option, and ButterKnife injects its
 * views into the annotated fields. The toolbar closes the dialog. Tapping selectPhoto, when the
 * session manager reports the camera permission, raises a bottom sheet offering camera or gallery.
 * Either choice cancels the sheet and then starts an activity for a result: request code 100 for
 * the intent from CameraIntentHelper, 2 for an image picker. The helper is created in
 * onCreateView, which runs before any tap on selectPhoto can reach openCamera.
 */
package com.zalnevan;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.passenger.PassengerUtils;

import com.goviet.passenger.R;
import com.ui.CreateRoundedView;
import com.ui.SelectableRoundedImageView;
import com.ui.editBox.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import camera.CameraIntentHelper;

public class DeliveryOptionFragment extends BaseDialogFragment {
    /**
     * The bound fields are package-private because DeliveryOptionFragment_ViewBinding, in the same
     * package, assigns them directly; making them private would stop that class compiling.
     */
    @BindView(R.id.edtNote)
    MaterialEditText edtNote;

    @BindView(R.id.addedPhotoFrame1)
    FrameLayout addedPhotoFrame1;

    @BindView(R.id.addedPhoto1)
    ImageView addedPhoto1;

    @BindView(R.id.removeAddedPhoto1)
    CircleImageView removeAddedPhoto1;

    @BindView(R.id.addedPhotoFrame2)
    FrameLayout addedPhotoFrame2;

    @BindView(R.id.addedPhoto2)
    ImageView addedPhoto2;

    @BindView(R.id.removeAddedPhoto2)
    CircleImageView removeAddedPhoto2;

    @BindView(R.id.selectPhoto)
    LinearLayout selectPhoto;

    @BindView(R.id.getBillCheckBox)
    CheckBox getBillCheckBox;

    @BindView(R.id.needFillTax)
    TextView needFillTax;

    @BindView(R.id.btnDone)
    AppCompatButton btnDone;


    /**
     * Built in onCreateView with the fragment's context; only openCamera uses it, to create the
     * capture intent.
     */
    private CameraIntentHelper cameraIntentHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the full-screen theme to
        // apply to it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View root = inflater.inflate(R.layout.dialog_delivery_option, container, false);
        // Binding must follow inflation and come before any use of the annotated fields;
        // selectPhoto is used just below.
        ButterKnife.bind(this, root);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_dialog);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        toolbar.setTitle(R.string.title_option);

        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // This single camera-permission check gates both the camera and the gallery
                // choice; without the permission only a long toast is shown and no sheet opens.
                if (sessionManager.isCameraPermissionGranted()) showImageSourceDialog();
                else Toast.makeText(getContext(), getString(R.string.message_error_camera_permission), Toast.LENGTH_LONG).show();
            }
        });

        cameraIntentHelper = new CameraIntentHelper(getContext());

        return root;
    }

    private void showImageSourceDialog() {
        // The fragment can be detached by the time the tap is handled, and every later step needs
        // a context, so it returns early.
        if (getContext() == null) return;

        final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.ImageSourceDialogStyle);
        mBottomSheetDialog.setContentView(R.layout.design_image_source_select);

        TextView header = mBottomSheetDialog.findViewById(R.id.chooseImgHTxt);

        header.setText(sessionManager.getLabel("Choose Category", "LBL_CHOOSE_CATEGORY"));

        SelectableRoundedImageView cameraIcon = mBottomSheetDialog.findViewById(R.id.cameraIconImgView);
        SelectableRoundedImageView galleryIcon = mBottomSheetDialog.findViewById(R.id.galleryIconImgView);
        ImageView closeDialogImgView = mBottomSheetDialog.findViewById(R.id.closeDialogImgView);
        // Each control in the sheet receives the sheet itself, so closing, camera and gallery all
        // cancel it before acting.
        closeDialogImgView.setOnClickListener(v -> dismissDialog(mBottomSheetDialog, v));

        // Both icons are styled the same way: CreateRoundedView gets the dark theme color and 25dp
        // converted to pixels, then a color filter tints the icon with the theme text color.
        new CreateRoundedView(ContextCompat.getColor(getContext(), R.color.appThemeColor_Dark_1), PassengerUtils.dpToPx(getContext(), 25.0F), 0, Color.parseColor("#00000000"), cameraIcon);
        cameraIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.appThemeColor_TXT_1));

        new CreateRoundedView(ContextCompat.getColor(getContext(), R.color.appThemeColor_Dark_1), PassengerUtils.dpToPx(getContext(), 25.0F), 0, Color.parseColor("#00000000"), galleryIcon);
        galleryIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.appThemeColor_TXT_1));

        cameraIcon.setOnClickListener(v -> openCamera(mBottomSheetDialog, v));
        galleryIcon.setOnClickListener(v -> openGalleryChooser(mBottomSheetDialog, v));

        mBottomSheetDialog.setCanceledOnTouchOutside(true);

        Window window = mBottomSheetDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the screen width, is as
        // tall as its content, and sits at the bottom.
        window.setLayout(-1, -2);

        mBottomSheetDialog.getWindow().setLayout(-1, -2);
        mBottomSheetDialog.show();
    }

    private static void dismissDialog(final Dialog mBottomSheetDialog, View view) {
        mBottomSheetDialog.cancel();
    }

    private void openCamera(final Dialog mBottomSheetDialog, final View v) {
        mBottomSheetDialog.cancel();

        PackageManager packageManager = getContext().getPackageManager();

        // On a device with no camera at all, a toast is shown and no intent is attempted.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(getContext(), sessionManager.getLabel(getString(R.string.message_error_camera_not_supported), "LBL_NOT_SUPPORT_CAMERA_TXT"), Toast.LENGTH_LONG).show();
            return;
        }

        // Any exception from building the intent or starting it, such as no app being able to
        // handle it, ends in a toast instead of a crash.
        try {
            Intent intent = cameraIntentHelper.createCameraIntent();
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.message_error_camera_not_open), Toast.LENGTH_LONG).show();
        }
    }

    private void openGalleryChooser(final Dialog mBottomSheetDialog, final  View view) {
        mBottomSheetDialog.cancel();

        Intent galleryIntent = new Intent();

        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(galleryIntent, "Chọn ảnh"), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        final Dialog dialog = getDialog();

        // getDialog is null when the fragment is not shown as a dialog, hence the check; otherwise
        // -1, -1 makes the window match its parent in both directions.
        if (dialog != null) dialog.getWindow().setLayout(-1, -1);
    }
}
