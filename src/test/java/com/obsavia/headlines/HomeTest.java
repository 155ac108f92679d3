/*
 * Checks that Home shows the feed cached in the main table as soon as it starts. The cache is
 * written through DatabaseHelper before setupActivity, and the rows are read right afterwards
 * without waiting on the looper, so they must come from the database.
 */
package com.obsavia.headlines;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavia.headlines.activities.Home;
import com.obsavia.headlines.helper.DatabaseHelper;
import com.obsavia.headlines.models.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsCachedHeadlinesAtStart() {
        // Both urls differ, so both rows are stored and the adapter must count two.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addMainArticle(Arrays.asList(
                new Article("Cached one", "First", "https://example.com/1"),
                new Article("Cached two", "Second", "https://example.com/2")));
        Home home = Robolectric.setupActivity(Home.class);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // getChildAt works because setupActivity lays out the activity, so the first row view
        // exists and is bound.
        assertEquals("Cached one", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
