package com.school.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.school.optimize.bloat.Bloatware;
import com.school.optimize.utils.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** PDCApp, created from the manifest, loads the bloatware list. */
@RunWith(RobolectricTestRunner.class)
public class PDCAppTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void restoresBloatwareFromPreferencesElseReadsTheBundledFile() throws Exception {
        PDCApp app = (PDCApp) RuntimeEnvironment.getApplication();
        waitFor(() -> !Bloatware.bloatWareMapList.isEmpty()); // the launch's own load, if any, ends
        SessionManager session = SessionManager.getInstance(app);

        session.clearData(); // none stored: the bundled file is read, then saved
        Bloatware.bloatWareList = new ArrayList<>();
        app.onCreate();
        waitFor(() -> session.getString("bloatware_apps_list").contains("flipboard.app"));
        assertEquals("Recommended", Bloatware.INSTANCE.bloatWareType("flipboard.app"));
        assertEquals("Safe", Bloatware.INSTANCE.bloatWareType("TV.PEEL.APP")); // the list scan ignores case
        assertTrue(session.getString("bloatware_maps_list").contains("flipboard.app"));
        int entries = Bloatware.bloatWareList.size();

        Bloatware.INSTANCE.readBloatWareFile(app); // two loads at once (the app's and the main screen's)
        Bloatware.INSTANCE.readBloatWareFile(app);
        waitFor(() -> Bloatware.bloatWareList.size() >= entries);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(entries, Bloatware.bloatWareList.size()); // one copy of each entry

        String saved = "{\"packageName\":\"com.example.saved\",\"removal\":\"Safe\"}";
        session.setString("bloatware_apps_list", "[" + saved + "]"); // stored: restored, the file is not read
        session.setString("bloatware_maps_list", "{\"com.example.saved\":" + saved + "}");
        Bloatware.bloatWareList = new ArrayList<>();
        app.onCreate();
        assertEquals(1, Bloatware.bloatWareList.size());
        assertTrue(Bloatware.INSTANCE.isBloatware("com.example.saved"));
        assertFalse(Bloatware.INSTANCE.isBloatware("flipboard.app"));
    }

    @After
    public void forgetTheStoredList() { // the list and the session outlive a test; the next one reads the file
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clearData();
        Bloatware.bloatWareList = new ArrayList<>();
    }
}
