/*
 * Exercises the article lists end to end: opening rows, saving, sharing, deleting, Home's
 * navigation buttons and the rating prompt on back. Tests seed the database through one
 * DatabaseHelper, start activities with Robolectric, then read started intents, toasts and dialogs
 * from Robolectric shadows. home() caches FIRST and SECOND as Home's feed and clears any intents
 * started during setup. That way each check sees only the intents its own clicks caused.
 */
package com.obsavia.headlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsavia.headlines.activities.Home;
import com.obsavia.headlines.activities.MyArticles;
import com.obsavia.headlines.activities.NewsActivity;
import com.obsavia.headlines.activities.SavedActivity;
import com.obsavia.headlines.activities.StartActivity;
import com.obsavia.headlines.helper.DatabaseHelper;
import com.obsavia.headlines.models.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * Opening, saving, sharing and deleting articles in the lists, Home's buttons and its rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Their different urls make them separate keys in every table, so each can be stored once per
     * table.
     */
    private static final Article FIRST = new Article("First title", "First text", "https://example.com/1");
    private static final Article SECOND = new Article("Second title", "Second text", "https://example.com/2");

    /**
     * Opens news.db through the application context, the same database the activities read and
     * write.
     */
    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** Home with FIRST and SECOND as the cached feed. */
    private Home home() {
        helper.addMainArticle(Arrays.asList(FIRST, SECOND));
        Home home = Robolectric.setupActivity(Home.class);
        // Drops intents started while Home was being set up, so openedUrl and shared read only
        // those the test's clicks cause.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Answers the rate dialog. */
    private static void rate(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the button queued, such as opening the store page or finishing,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int row, int button) {
        // Device.row lays the list out first, because a row view only exists after layout.
        Device.row(activity.findViewById(R.id.recycler_view), row).findViewById(button).performClick();
    }

    private static void open(Activity activity, int row) {
        Device.row(activity.findViewById(R.id.recycler_view), row).performClick();
    }

    private static String openedUrl(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next intent
        // in start order.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void openingFromAFeedRecordsItAndFromSavedOrHistoryDoesNot() {
        Home home = home();
        open(home, 0);
        assertEquals(FIRST.getUrl(), openedUrl(home));
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        ((NavigationView) news.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.cnn, 0);
        Device.assertTitles(news.findViewById(R.id.recycler_view), "Senate passes infrastructure bill");
        open(news, 0);
        openedUrl(news);
        // Opening rows from Home and from NewsActivity both record history, in that order, so
        // history lists exactly those two titles.
        assertEquals(Arrays.asList(FIRST.getTitle(), "Senate passes infrastructure bill"),
                Device.titles(Robolectric.setupActivity(MyArticles.class).findViewById(R.id.recycler_view)));

        // Opening rows from the saved and history screens must not record anything; the final
        // check finds history still at two rows.
        helper.addArticle(SECOND);
        SavedActivity saved = Robolectric.setupActivity(SavedActivity.class);
        open(saved, 0);
        assertEquals(SECOND.getUrl(), openedUrl(saved));
        MyArticles history = Robolectric.setupActivity(MyArticles.class);
        open(history, 0);
        assertEquals(FIRST.getUrl(), openedUrl(history));
        assertEquals(2, helper.getMyArticles().size());
    }

    @Test
    public void savingTwiceSavesOnceAndSaysSo() {
        Home home = home();
        click(home, 1, R.id.save);
        assertEquals("Article Saved", ShadowToast.getTextOfLatestToast());
        // The second save of the same url hits the primary key: insert returns -1 and the toast
        // changes. The saved screen then lists SECOND only once.
        click(home, 1, R.id.save);
        assertEquals("Cannot Save, Error", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(SECOND.getTitle()),
                Device.titles(Robolectric.setupActivity(SavedActivity.class).findViewById(R.id.recycler_view)));
    }

    @Test
    public void sharingOneArticleOrAllHeadlines() {
        Home home = home();
        click(home, 1, R.id.share);
        String text = shared(home);
        // The share text for one article is its title, a blank line, its description, then a Link
        // line with the url.
        assertTrue(text.contains("Second title\n\nSecond text\nLink: https://example.com/2"));
        home.findViewById(R.id.share).performClick();
        // Home's own share button sends every headline as a bullet line, in list order.
        assertTrue(shared(home).contains("\u2022 First title\n\u2022 Second title\n"));
    }

    private static String shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and its EXTRA_INTENT carries the text.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Home home = home();
        int[] buttons = {R.id.more, R.id.saved, R.id.my_article, R.id.setting};
        Class<?>[] screens = {NewsActivity.class, SavedActivity.class, MyArticles.class, StartActivity.class};
        // Each button must start its screen. Only the last one, settings, is expected to finish
        // Home, so isFinishing stays false until after that click.
        for (int i = 0; i < buttons.length; i++) {
            assertFalse(home.isFinishing());
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksForARatingUntilGiven() {
        Home home = home();
        home.onBackPressed();
        rate(DialogInterface.BUTTON_NEGATIVE);
        // Declining still finishes Home and leaves the prompt on, so the next Home asks again.
        assertTrue(home.isFinishing());

        home = home();
        home.onBackPressed();
        rate(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's store page through a market: uri holding the package
        // name.
        assertEquals("market://details?id=com.obsavia.headlines", openedUrl(home));

        // Clearing earlier dialogs lets getLatestDialog prove that this Home shows none after a
        // rating was given.
        ShadowDialog.reset();
        home = Robolectric.setupActivity(Home.class);
        home.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }

    @Test
    public void deletingFromSavedAndHistoryLasts() {
        // Both articles go into saved and history, so each screen starts with two rows.
        for (Article article : Arrays.asList(FIRST, SECOND)) {
            helper.addArticle(article);
            helper.addMyArticle(article);
        }
        for (Class<? extends Activity> screen : Arrays.asList(SavedActivity.class, MyArticles.class)) {
            Activity activity = Robolectric.setupActivity(screen);
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            assertEquals(Arrays.asList(FIRST.getTitle(), SECOND.getTitle()), Device.titles(list));
            // On these screens the save button deletes. Removing row 0 must update the shown list
            // at once and the database too, which a fresh start of the screen confirms.
            click(activity, 0, R.id.save);
            assertEquals("Article Deleted", ShadowToast.getTextOfLatestToast());
            assertEquals(Collections.singletonList(SECOND.getTitle()), Device.titles(list));
            list = Robolectric.setupActivity(screen).findViewById(R.id.recycler_view);
            assertEquals(Collections.singletonList(SECOND.getTitle()), Device.titles(list));
        }
    }

    @Test
    public void emptyListsSaySo() {
        // No rows are added in this test, so each screen shows its own no_article text.
        TextView saved = Robolectric.setupActivity(SavedActivity.class).findViewById(R.id.no_article);
        assertEquals("No Saved Article", saved.getText().toString());
        TextView history = Robolectric.setupActivity(MyArticles.class).findViewById(R.id.no_article);
        assertEquals("You have read no Article", history.getText().toString());
    }
}
