/*
 * Drives the app search screen the way a user reaches it. It starts MainActivity, clicks its
 * search row and builds SearchAppsActivity from the intent that click recorded. It then types into
 * the query field and checks three things: the adapter count, the row that is bound, and the
 * empty-state label.
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen as the main screen opens it, over the apps the main screen loaded. */
@RunWith(RobolectricTestRunner.class)
public class SearchAppsActivityTest {

    @Before
    public void setUp() throws Exception {
        MainActivityTest.signIn();
    }

    @Test
    public void partOfANameListsOnlyTheMatchingAppsAndAnEmptyQueryListsNone() throws Exception {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.ll_search_app).performClick();
        // getNextStartedActivity removes the intent Robolectric recorded for the click.
        // Robolectric does not launch that activity, so it is built by hand from the same intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SearchAppsActivity a = Robolectric.buildActivity(SearchAppsActivity.class, opened).setup().get();
        EditText query = a.findViewById(R.id.et_search_app);
        RecyclerView list = a.findViewById(R.id.rv_search_apps);
        TextView none = a.findViewById(R.id.tv_no_app_found);

        query.setText("zeb");
        assertEquals(1, list.getAdapter().getItemCount());
        // The adapter count changes as soon as the text changes. Child views appear only after
        // layout runs on the main looper, so the test polls for the row before it reads the row.
        MainActivityTest.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Zebra", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(View.GONE, none.getVisibility());

        // An empty query matches nothing rather than everything: the list empties and the no-apps
        // label shows.
        query.setText("");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(a.getString(R.string.no_apps_found), none.getText().toString());
    }
}
