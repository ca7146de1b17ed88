/*
 * Checks under Robolectric that ids in the app's R class resolve to the expected entries and texts
 * of the loaded resource table.
 */
package com.telletra.spb_android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {
    @Test
    public void pinnedIdsOfTheHandKeptRResolveInTheTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("app_name", context.getResources().getResourceEntryName(R.string.app_name));
        // The library's own R id must reach the same text as the app's id, so both R classes have
        // to agree on this entry.
        assertEquals(context.getString(R.string.app_name), context.getString(m.client.android.library.core.R.string.app_name));
        assertEquals("종료", context.getString(R.string.alert_exit)); // Startup's error popup button
    }
}
