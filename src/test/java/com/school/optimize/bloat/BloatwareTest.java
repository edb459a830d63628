package com.school.optimize.bloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.school.optimize.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BloatwareTest {

    private void readAndWait(Context context) throws Exception {
        Bloatware.INSTANCE.readBloatWareFile(context);
        // the file is read on a worker thread; its result is saved from the main looper
        for (int i = 0; i < 100 && SessionManager.getInstance(context).getString("bloatware_apps_list").isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void bundledListIsReadSavedAndLookedUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        readAndWait(context);
        assertTrue(Bloatware.INSTANCE.isBloatware("flipboard.app"));
        assertEquals("Recommended", Bloatware.INSTANCE.bloatWareType("flipboard.app"));
        // the fallback scan matches without regard to case
        assertEquals("Safe", Bloatware.INSTANCE.bloatWareType("TV.PEEL.APP"));
        assertEquals("", Bloatware.INSTANCE.bloatWareType("com.example.notbloat"));
        assertFalse(Bloatware.INSTANCE.isBloatware("com.example.notbloat"));
        assertTrue(SessionManager.getInstance(context).getString("bloatware_maps_list").contains("flipboard.app"));
    }
}
