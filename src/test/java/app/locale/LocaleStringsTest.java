/*
 * Robolectric test that launches the app on a fake device backed by a fake server. It checks that
 * LocaleStrings exposes the label values the server's store holds under given keys.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gv.user.EntryActivity;
import com.gv.user.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class LocaleStringsTest {

    @Test
    public void theLabelsTheAppStoresAreReadBackByKey() {
        Device d = Device.start();
        d.launch(LauncherActivity.class);
        // The labels are read only after the launcher has handed over to EntryActivity, with a
        // wait of up to 5000 ms.
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));

        LocaleStrings labels = LocaleStrings.getInstance();

        assertEquals(d.server.store().label("LBL_CANCELLED"), labels.cancelled);
        assertEquals(d.server.store().label("LBL_LOADING_TXT"), labels.loading);
    }
}
