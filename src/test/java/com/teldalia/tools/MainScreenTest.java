package com.teldalia.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {
    @Test
    public void startsAndShowsTheMainScreen() {
        MainActivity activity = launch();

        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("v1.4.7", activity.binding.versionText.getText().toString());
        assertEquals(activity.getString(R.string.keeper_status_off), activity.binding.keeperStatusText.getText().toString());
        assertEquals("Chưa kết nối", activity.binding.shizukuStateText.getText().toString());
    }
}
