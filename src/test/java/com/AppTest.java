/*
 * Robolectric smoke test: the running application is App, its static instance and context are the
 * same object, and app resources resolve, shown through app_name.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.goviet.passenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void applicationStartsWithTheAppResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(App.getInstance(), App.getContext());
        assertEquals("Passenger", App.getContext().getString(R.string.app_name));
    }
}
