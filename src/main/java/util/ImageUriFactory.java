package util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Makes the uri a camera app writes a new photo to: an empty .jpg file in the app's cache
 * folder "images", shared through the app's FileProvider (authority "<package>.fileprovider",
 * paths in res/xml/delivery_file_paths.xml) so that the camera app may write to it.
 */
public final class ImageUriFactory {

    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    private ImageUriFactory() {
    }

    public static final class Companion {

        private Companion() {
        }

        public static Uri createImageUri(Context context) {
            File folder = new File(context.getCacheDir(), "images");
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IllegalStateException("Cannot create " + folder);
            }
            File image;
            try {
                image = File.createTempFile("IMG_", ".jpg", folder);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot create a file in " + folder, e);
            }
            return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, image);
        }
    }
}
