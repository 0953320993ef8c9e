package com.gv.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class VerifyProbeTest {
    @Test public void probe() throws Exception {
        Device d = Device.start();
        backend.User u = d.server.store().signIn("0909000111");
        d.storeSession(u);
        shadowOf(d.app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        d.launch(UserVerificationActivity.class);
        d.settle();
        System.out.println("SCREEN: " + d.describe());
        File img = new File(d.app.getCacheDir(), "id_front.png");
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(bi, "png", img);
        System.out.println("bounds ok? " + app.util.passenger.PassengerUtils.isImageLargeEnough(img.getPath()));
        d.tap("actionHolder1");
        System.out.println("PICKER: " + d.describe());
        d.tap("from_gallery_layout");
        Activity a = d.current();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        System.out.println("REQ: " + (req == null ? null : req.intent));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        d.waitFor(() -> d.server.store().table("id_photos").size() > 0, 5000);
        d.settle();
        System.out.println("AFTER: " + d.describe());
        System.out.println("UPLOADS: " + d.server.store().table("uploads") + " photos " + d.server.store().table("id_photos"));
    }
}
