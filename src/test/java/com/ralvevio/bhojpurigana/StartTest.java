/*
 * The stub already knows device-a as 1, so when this device reports device-b, save_user.php gives
 * it users.size() + 1 = 2, which MainActivity must keep as its userId.
 */
package com.ralvevio.bhojpurigana;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.ralvevio.bhojpurigana.ui.activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void registersTheDeviceAndKeepsTheIdTheServerGave() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-b");
        stub.users.put("device-a", 1);
        openTab(R.string.most_liked);
        assertEquals(2, MainActivity.userId);
        assertEquals(Integer.valueOf(2), stub.users.get("device-b"));
    }
}
