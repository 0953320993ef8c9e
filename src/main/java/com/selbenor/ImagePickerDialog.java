package com.selbenor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.activity.result.contract.ActivityResultContracts.TakePicture;

import util.ImageUriFactory;
import app.util.passenger.PassengerUtils;

import com.general.files.UriPathResolver;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.goviet.passenger.R;

import java.util.Map;

/**
 * Dialog offering gallery or camera as the image source; it hands the resolved file path, with
 * requestTag, to the listener.
 */
public class ImagePickerDialog extends DialogFragment {

    private final ActivityResultLauncher<Intent> settingsLauncher;
    private final ActivityResultLauncher<Intent> cameraSettingsLauncher;
    private final ActivityResultLauncher<PickVisualMediaRequest> galleryLauncher;
    private final ActivityResultLauncher<String[]> permissionsLauncher;
    private final ActivityResultLauncher<String> cameraPermissionLauncher;
    private final ActivityResultLauncher<String> galleryPickLauncher;
    private Uri cameraImageUri = null;
    private final ActivityResultLauncher<Uri> cameraLauncher;
    private final String requestTag;
    private OnImageSelectedListener listener;

    public interface OnImageSelectedListener {
        void onImageSelected(String requestTag, String imagePath);
    }

    /**
     * All launchers are registered here because AndroidX requires registerForActivityResult before
     * the fragment reaches CREATED. Both settings launchers use the same contract and differ only
     * in their callback.
     */
    public ImagePickerDialog(String requestTag, OnImageSelectedListener listener) {
        settingsLauncher = registerForActivityResult(new StartActivityForResult(), this::onGalleryPermissionResult);
        cameraSettingsLauncher = registerForActivityResult(new StartActivityForResult(), this::onCameraPermissionResult);
        galleryLauncher = registerForActivityResult(new PickVisualMedia(), this::onGalleryResult);
        permissionsLauncher = registerForActivityResult(new RequestMultiplePermissions(), this::onMultiplePermissionsResult);
        cameraPermissionLauncher = registerForActivityResult(new RequestPermission(), this::onCameraPermissionGranted);
        galleryPickLauncher = registerForActivityResult(new GetContent(), this::onPickedImage);
        cameraLauncher = registerForActivityResult(new TakePicture(), this::onCameraResult);
        this.requestTag = requestTag;
        this.listener = listener;
    }

    /**
     * Used by the system when it recreates the dialog; onAttach takes the host screen as listener.
     */
    public ImagePickerDialog() {
        this("", null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof OnImageSelectedListener) {
            listener = (OnImageSelectedListener) context;
        }
    }

    /**
     * A new destination uri for each capture; it is kept in the field because onCameraResult
     * receives only a success flag.
     */
    private void launchCamera() {
        cameraImageUri = ImageUriFactory.Companion.createImageUri(requireContext());
        cameraLauncher.launch(cameraImageUri);
    }

    private void launchGallery() {
        if (PickVisualMedia.isPhotoPickerAvailable(requireContext())) {
            galleryLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(PickVisualMedia.ImageOnly.INSTANCE).build());
        } else {
            galleryPickLauncher.launch("image/*");
        }
    }

    /**
     * Runs on return from the app settings screen; the result itself is ignored and the media
     * permission is checked again.
     */
    private void onGalleryPermissionResult(ActivityResult result) {
        if (PassengerUtils.hasMediaPermission(requireContext())) {
            launchGallery();
        } else {
            Toast.makeText(requireContext(), getString(R.string.message_allow_permission_for_pick_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on return from settings; camera permission is checked again, and the result is ignored.
     */
    private void onCameraPermissionResult(ActivityResult result) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            Toast.makeText(requireContext(), getString(R.string.message_allow_permission_for_camera_access), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * cameraImageUri stays null unless launchCamera ran on this instance.
     */
    private void onCameraResult(Boolean success) {
        if (success && cameraImageUri != null) {
            returnImagePath(UriPathResolver.getPath(requireContext(), cameraImageUri));
        }
    }

    /**
     * A null uri means no image came back; the dialog then stays open.
     */
    private void onGalleryResult(Uri selectedImageUri) {
        if (selectedImageUri != null) {
            returnImagePath(UriPathResolver.getPath(requireContext(), selectedImageUri));
        }
    }

    private static void onGalleryPermissionDenied(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Opens this app's details page in system settings; the return lands in
     * onGalleryPermissionResult.
     */
    private void onGalleryGoToSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        settingsLauncher.launch(intent);
    }

    private void onMultiplePermissionsResult(Map<String, Boolean> grants) {
        // Access counts as granted once any of the requested permissions was granted.
        boolean ok = false;
        for (String key : grants.keySet()) {
            if (!ok && !Boolean.TRUE.equals(grants.get(key))) {
                ok = false;
            } else {
                ok = true;
            }
        }

        // An empty grants map leaves ok false and also leads to the settings prompt.
        if (ok) {
            launchGallery();
        } else {
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getResources().getString(R.string.title_require_permission))
                    .setMessage("Để chọn ảnh, bạn cần cho phép ứng dụng truy cập bộ nhớ của thiết bị\n\nVui lòng mở cài đặt ứng dụng, đi tới Quyền -> Bộ nhớ -> Chọn Cho phép")
                    .setNegativeButton(R.string.text_cancel, ImagePickerDialog::onGalleryPermissionDenied)
                    .setPositiveButton(R.string.text_go_to_setting, this::onGalleryGoToSettings)
                    .show();
        }
    }

    private static void onCameraPermissionDenied(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Opens this app's details page in system settings; the return lands in
     * onCameraPermissionResult.
     */
    private void onCameraGoToSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        cameraSettingsLauncher.launch(intent);
    }

    /**
     * On denial, offers the settings page instead of asking again.
     */
    private void onCameraPermissionGranted(Boolean isGranted) {
        if (isGranted) {
            launchCamera();
        } else {
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getResources().getString(R.string.title_require_permission))
                    .setMessage("Để chụp ảnh, bạn cần cho phép ứng dụng sử dụng máy ảnh của thiết bị\n\nVui lòng mở cài đặt ứng dụng, đi tới Quyền -> Máy ảnh -> Chọn Cho phép")
                    .setNegativeButton(R.string.text_cancel, ImagePickerDialog::onCameraPermissionDenied)
                    .setPositiveButton(R.string.text_go_to_setting, this::onCameraGoToSettings)
                    .show();
        }
    }

    /**
     * A null uri means no image came back; the dialog then stays open.
     */
    private void onPickedImage(Uri uri) {
        if (uri == null) return;
        returnImagePath(UriPathResolver.getPath(requireContext(), uri));
    }

    private void onCancelClick(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * Opens the picker at once if permission is held; otherwise the flow continues in
     * onMultiplePermissionsResult.
     */
    private void onGalleryClick(View v) {
        if (PassengerUtils.hasMediaPermission(requireContext())) {
            launchGallery();
        } else {
            PassengerUtils.requestMediaPermissions(permissionsLauncher);
        }
    }

    /**
     * Without permission, the flow continues in onCameraPermissionGranted.
     */
    private void onCameraClick(View v) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            cameraPermissionLauncher.launch("android.permission.CAMERA");
        }
    }

    /**
     * Dismisses before notifying. requestTag is passed back unchanged so the caller can match the
     * path to its request.
     */
    private void returnImagePath(String path) {
        dismiss();
        listener.onImageSelected(requestTag, path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        alertDialogBuilder.setTitle(getString(R.string.title_choose_image_source));
        // Cancel sits on the positive button; the source is chosen through the two clickable
        // layouts, not through dialog buttons.
        alertDialogBuilder.setPositiveButton(R.string.text_cancel, this::onCancelClick);

        // Inflated with no parent, because the alert dialog supplies its own container through
        // setView.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_image_picker, null, false);
        alertDialogBuilder.setView(view);
        androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();

        View galleryLayout = view.findViewById(R.id.from_gallery_layout);
        // The null checks let the layout leave out either source row without crashing.
        if (galleryLayout != null) {
            galleryLayout.setOnClickListener(this::onGalleryClick);
        }

        View cameraLayout = view.findViewById(R.id.from_camera_layout);
        if (cameraLayout != null) {
            cameraLayout.setOnClickListener(this::onCameraClick);
        }

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
