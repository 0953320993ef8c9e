package com.gv.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.selbenor.ImagePickerDialog;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.response.CompressedUploadImageResponse;
import com.model.response.PagingResponse;
import com.model.response.UploadImageResponse;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.request.RequestOptions;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import id.zelory.compressor.Compressor;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.functions.Function;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for uploading three identity photos, each in a numbered slot: 1 is front, 2 is back and 3
 * is selfie. Opening the screen loads the images already on record. A new pick goes through four
 * steps before its slot is refreshed: request an upload URL, compress, upload the bytes, then
 * verify.
 */
public class UserVerificationActivity extends BaseActivity implements ImagePickerDialog.OnImageSelectedListener {

    /**
     * Intent extra key for the profile JSON. onCreate reads only its "eCodVerified" field.
     */
    public static String EXTRA_USER_PROFILE_JSON = "USER_PROFILE_JSON";
    String profileJson = "";

    String fileUri;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.actionHolder1)
    RelativeLayout actionHolder1;
    @BindView(R.id.docActionImg1)
    ImageView docActionImg1;
    @BindView(R.id.docActionDesc1)
    TextView docActionDesc1;
    @BindView(R.id.docImgView1)
    ImageView docImgView1;
    @BindView(R.id.docDescView1)
    TextView docDescView1;
    @BindView(R.id.actionHolder2)
    RelativeLayout actionHolder2;
    @BindView(R.id.docActionImg2)
    ImageView docActionImg2;
    @BindView(R.id.docActionDesc2)
    TextView docActionDesc2;
    @BindView(R.id.docImgView2)
    ImageView docImgView2;
    @BindView(R.id.docDescView2)
    TextView docDescView2;
    @BindView(R.id.actionHolder3)
    RelativeLayout actionHolder3;
    @BindView(R.id.docActionImg3)
    ImageView docActionImg3;
    @BindView(R.id.docActionDesc3)
    TextView docActionDesc3;
    @BindView(R.id.docImgView3)
    ImageView docImgView3;
    @BindView(R.id.docDescView3)
    TextView docDescView3;

    /**
     * Holds the last side tapped, which the open picker's image is uploaded for. It is kept in the
     * saved state, so a recreated screen still knows it.
     */
    private String side = "front";

    /**
     * Builds a file URI so MimeTypeMap can pick out the extension, e.g. "/sdcard/a.jpg" gives
     * "jpg". uploadImage prefixes the result with "image/" to form the MIME type.
     */
    private String getFileExtension(String str) {
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(str)).toString());
    }

    private void onFrontClick(View view) {
        pickImage(side = "front");
    }

    private void onBackClick(View view) {
        pickImage(side = "back");
    }

    private void onSelfieClick(View view) {
        pickImage(side = "selfie");
    }

    /**
     * ext is not consulted. Only the resolution check decides whether to upload, and an image that
     * fails it shows a localized message and sends nothing.
     */
    private void validateAndUpload(String side, String ext, String path) {
        if (PassengerUtils.isImageLargeEnough(path)) {
            uploadImage(path, side);
        } else {
            generalFunctions.showMessage("", generalFunctions.getLabel("Please select image which has minimum is 256 * 256 resolution.", "LBL_MIN_RES_IMAGE"));
        }
    }

    /**
     * Fetches the member's uploaded verification images and fills the matching slots. Parsing runs
     * on the computation scheduler, and views are touched only after switching to the main thread.
     */
    private void loadVerificationImages() {
        disposables.add(apiService.imageVerify(generalFunctions.getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) throws Exception {
                        PagingResponse pagingResponse = new PagingResponse();
                        // A null or empty body marks the response as failed, which onNext
                        // reports as a generic error.
                        if (response != null && !response.equals("")) {

                            boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                            pagingResponse.setIsDataAvailable(isDataAvail);
                            if (isDataAvail) {

                                ArrayList<HashMap<String, String>> list_group = new ArrayList<>();
                                JSONArray obj_msg = generalFunctions.getJsonArray("data", response);

                                for (int i = 0; i < obj_msg.length(); i++) {

                                    JSONObject obj_temp = generalFunctions.getJsonObject(obj_msg, i);

                                    HashMap<String, String> map = new HashMap<>();

                                    // getString throws JSONException when "image" or "type" is
                                    // missing from an entry.
                                    map.put("image", obj_temp.getString("image"));
                                    map.put("type", obj_temp.getString("type"));

                                    list_group.add(map);
                                }

                                pagingResponse.setDataMap(list_group);

                            } else {
                                pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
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
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, "");
                    }
                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        showLoading(false, "");
                        if (!pagingResponse.getIsFailed()) {
                            if (pagingResponse.getIsDataAvailable()) {

                                // Entries are matched on "type" ignoring case. Unknown types are
                                // skipped, and a later entry of the same type redraws that slot.
                                if (pagingResponse.getDataMap() != null && pagingResponse.getDataMap().size() > 0) {
                                    for (int i = 0; i < pagingResponse.getDataMap().size(); i++) {
                                        HashMap<String, String> map = pagingResponse.getDataMap().get(i);

                                        if (map != null) {
                                            if ("front".equalsIgnoreCase(map.get("type"))) {
                                                showFrontImage(map.get("image"));
                                            } else if ("back".equalsIgnoreCase(map.get("type"))) {
                                                showBackImage(map.get("image"));
                                            } else if ("selfie".equalsIgnoreCase(map.get("type"))) {
                                                showSelfieImage(map.get("image"));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The server declined, so its own message is shown instead of the
                                // generic error.
                                generalFunctions.showMessage("", pagingResponse.getMessage());
                            }

                        } else {
                            showLoading(false, "");
                            generalFunctions.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showLoading(false, "");
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * The screen is the picker's listener, so a picker the system recreates still reports to it.
     * The picker is modal, so no other slot can be tapped before it reports.
     */
    private void pickImage(String side) {
        this.side = side;
        new ImagePickerDialog("", this).show(getSupportFragmentManager(), getLocalClassName());
    }

    @Override
    public void onImageSelected(String ext, String path) {
        validateAndUpload(side, ext, path);
    }

    /**
     * path must not be null, or startsWith throws. Names without an http or https scheme are
     * treated as file names in the member's verification folder.
     */
    final void showBackImage(String path){

        // Relative paths are resolved against the verification image storage
        if(!path.startsWith("http://") && !path.startsWith("https://")){
            path = "https://storage.example/webimages/upload/verify/" + generalFunctions.getMemberId() + "/" + path;
        }

        // Removes any colour filter and tint so the photo is drawn in its own colours.
        docImgView2.setColorFilter(null);
        docImgView2.clearColorFilter();
        ImageViewCompat.setImageTintList(docImgView2, null);
        docImgView2.setBackground(getResources().getDrawable(R.drawable.dotted_border));
        // Caching is turned off for this load, so a replaced photo is not shown from a stale
        // cached copy.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_cmt_mat_sau)
                .error(R.drawable.icon_cmt_mat_sau);

        ((RequestBuilder) Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true))
                .apply(options)
                .into(docImgView2);
        // Once an image is shown, the slot's action changes from add to edit.
        docActionImg2.setImageResource(R.drawable.fa_edit);
        docActionDesc2.setText(R.string.title_edit);
        docDescView2.setText(R.string.message_id_photo_back);
    }

    /**
     * Slot 1 counterpart of showBackImage, with the front placeholder and text.
     */
    final void showFrontImage(String path){

        // Relative paths are resolved against the verification image storage
        if(!path.startsWith("http://") && !path.startsWith("https://")){
            path = "https://storage.example/webimages/upload/verify/" + generalFunctions.getMemberId() + "/" + path;
        }

        docImgView1.setColorFilter(null);
        docImgView1.clearColorFilter();
        ImageViewCompat.setImageTintList(docImgView1, null);
        docImgView1.setBackground(getResources().getDrawable(R.drawable.dotted_border));
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_cmt_mat_truoc)
                .error(R.drawable.icon_cmt_mat_truoc);

        ((RequestBuilder) Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true))
                .apply(options)
                .into(docImgView1);
        docActionImg1.setImageResource(R.drawable.fa_edit);
        docActionDesc1.setText(R.string.title_edit);
        docDescView1.setText(R.string.message_id_photo_front);
    }

    /**
     * Slot 3 counterpart of showBackImage, with the selfie placeholder and text.
     */
    final void showSelfieImage(String path){

        // Relative paths are resolved against the verification image storage
        if(!path.startsWith("http://") && !path.startsWith("https://")){
            path = "https://storage.example/webimages/upload/verify/" + generalFunctions.getMemberId() + "/" + path;
        }

        docImgView3.setColorFilter(null);
        docImgView3.clearColorFilter();
        ImageViewCompat.setImageTintList(docImgView3, null);
        docImgView3.setBackground(getResources().getDrawable(R.drawable.dotted_border));
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_cmt_ca_nhan)
                .error(R.drawable.icon_cmt_ca_nhan);

        ((RequestBuilder) Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true))
                .apply(options)
                .into(docImgView3);
        docActionImg3.setImageResource(R.drawable.fa_edit);
        docActionDesc3.setText(R.string.title_edit);
        docDescView3.setText(R.string.message_id_photo_selfie);
    }

    /**
     * type is the side: "front", "back" or "selfie". The upload URL request and the compression
     * run off the main thread. ImageUploadObserver then performs the upload and the verify call.
     */
    public void uploadImage(String path, String type){

        String type_image = "image/" + getFileExtension(path);
        String memberId = generalFunctions.getMemberId();

        // Key sent with the upload URL request and again with the verify call, e.g. side "back"
        // gives "image_verify_codback".
        String uniqueID = "image_verify_cod" + type;

        disposables.add(apiService.getUploadIdUrl(memberId, uniqueID)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, UploadImageResponse>() {
                    @Override
                    public UploadImageResponse apply(String response) {
                        UploadImageResponse fResponse = new UploadImageResponse();
                        // An empty body marks failure. When the server declines, the URLs stay
                        // unset. ImageUploadObserver rejects both cases.
                        if (response != null && !response.equals("")) {

                            boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                            fResponse.setIsDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                fResponse.setUrl_upload(GeneralFunctions.getJsonValue("url_upload", response));
                                fResponse.setUrl_image(GeneralFunctions.getJsonValue("url_image", response));
                            }

                        } else {
                            fResponse.setIsFailed(true);
                        }

                        return fResponse;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<UploadImageResponse, CompressedUploadImageResponse>() {
                    // Runs on the io scheduler. The upload URL response is carried alongside the
                    // request body so the observer receives both.
                    @Override
                    public CompressedUploadImageResponse apply(UploadImageResponse response) {

                        CompressedUploadImageResponse result = new CompressedUploadImageResponse();
                        result.setResponse(response);

                        RequestBody requestBody = null;

                        try {
                            File actualImage = new File(path);

                            Compressor compressor = new Compressor(getApplicationContext());
                            // Caps width and height at 1024 and sets quality to 80.
                            compressor.setQuality(80);
                            compressor.setMaxWidth(1024);
                            compressor.setMaxHeight(1024);
                            String extension = PassengerUtils.getFileExtension(path);
                            // The output format follows the extension. Any other extension keeps
                            // the compressor's default format.
                            if ("PNG".equalsIgnoreCase(extension)) {
                                compressor.setCompressFormat(Bitmap.CompressFormat.PNG);
                            } else if ("JPEG".equalsIgnoreCase(extension)) {
                                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                            } else if ("WEBP".equalsIgnoreCase(extension)) {
                                compressor.setCompressFormat(Bitmap.CompressFormat.WEBP);
                            }

                            // Falls back to the original file when compression fails
                            File compressedImage = actualImage;
                            try {
                                compressedImage = compressor.compressToFile(new File(path));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The compressed file, or the original if compression failed, becomes
                            // the octet-stream request body.
                            try (InputStream inputStream = new FileInputStream(compressedImage)) {
                                byte[] bytes = new byte[inputStream.available()];

                                // Reads the file into the buffer
                                while (inputStream.read(bytes) != -1) {
                                }

                                requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
                            }

                        } catch (IOException e) {

                            // Any IO failure leaves requestBody null, and ImageUploadObserver then
                            // shows a generic error instead of uploading.
                            e.printStackTrace();
                        }

                        result.setRequestBody(requestBody);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ImageUploadObserver(this, type_image, type, uniqueID)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification);
        ButterKnife.bind(this);

        profileJson = getIntent().getStringExtra(EXTRA_USER_PROFILE_JSON);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.title_verify_user);
        }

        loadVerificationImages();

        actionHolder1.setOnClickListener(view -> onFrontClick(view));
        actionHolder2.setOnClickListener(view -> onBackClick(view));
        actionHolder3.setOnClickListener(view -> onSelfieClick(view));

        String eCodVerified = GeneralFunctions.getJsonValue("eCodVerified", profileJson);
        // When the profile is already verified ("Yes" in any case), all three actions are hidden.
        // The existing images are still loaded and shown.
        if(!TextUtils.isEmpty(eCodVerified) && "Yes".equalsIgnoreCase(eCodVerified)){
            actionHolder1.setVisibility(View.GONE);
            actionHolder2.setVisibility(View.GONE);
            actionHolder3.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores fileUri and side under the keys that onSaveInstanceState writes.
        fileUri = savedInstanceState.getString("file_uri");
        side = savedInstanceState.getString("side", side);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_uri", fileUri);
        outState.putString("side", side);
    }
}
