package camera;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import util.ImageUriFactory;

/**
 * Builds the intent that asks a camera app for a full-size photo, written to a new file of this
 * app (see ImageUriFactory).
 */
public class CameraIntentHelper {

    private final Context context;

    public CameraIntentHelper(Context context) {
        this.context = context;
    }

    public Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUriFactory.Companion.createImageUri(context));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
