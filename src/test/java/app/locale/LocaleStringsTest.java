package app.locale;

import static org.junit.Assert.assertEquals;

import com.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleStringsTest {

    @Test
    public void storedLabelsAreReadBackByKey() {
        App.languageLabels = "{}";
        LocaleStrings.getInstance();
        App.languageLabels = "{\"LBL_CANCELLED\":\"Đã hủy\",\"LBL_TRIP_NO\":\"Chuyến\"}";

        LocaleStrings labels = LocaleStrings.getInstance();

        assertEquals("Đã hủy", labels.cancelled);
        assertEquals("Chuyến", labels.tripNo);
    }
}
