/*
 * Starts Home and NewsActivity under Robolectric and checks which headlines they show for a given
 * location, permission state, search or drawer pick. Each test sets device state through Device
 * before starting the activity. It then waits with Device.assertTitles, because news and weather
 * answers arrive asynchronously on the main looper. The fallback tests run twice: first with no
 * default_news stored, where the list shows BBC_TOP, then with another source stored, so they
 * prove the preference is read on each start.
 */
package com.obsavia.headlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsavia.headlines.activities.Home;
import com.obsavia.headlines.activities.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The feeds of Home and NewsActivity, answered by the stand-in news and weather servers.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The three titles, in order, that Home shows when it falls back with no default_news stored.
     */
    private static final String[] BBC_TOP = {"Rail fares to rise by 4% in March",
            "Storm brings flooding to north Wales", "NHS waiting lists fall for a third month"};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void locationInAKnownCountryShowsItsHeadlinesAndWeather() {
        Device.grantPermissions();
        // These coordinates must resolve to an address whose country Populate accepts, so Home
        // asks for that country's headlines instead of the default source. The city check below
        // expects Berlin.
        Device.setLocation(52.52, 13.40);
        Home home = Robolectric.setupActivity(Home.class);
        Device.assertTitles(home.findViewById(R.id.recycler_view),
                "Bundestag streitet über Rentenreform", "Bahn plant schnellere Strecke Berlin-Hamburg");
        // The weather fields come from the weather answer for the same location, so they also
        // prove that the location reached the weather request.
        assertEquals("6°c", text(home, R.id.temperature));
        assertEquals("Berlin", text(home, R.id.city));
        assertEquals("Rain", text(home, R.id.main));
    }

    @Test
    public void unknownCountryOrNoLocationFallsBackToTheDefaultSource() {
        Device.grantPermissions();
        // A location whose country Home cannot serve, per the test's name, so the first start
        // falls back to BBC_TOP.
        Device.setLocation(64.15, -21.94);
        Home home = Robolectric.setupActivity(Home.class);
        Device.assertTitles(home.findViewById(R.id.recycler_view), BBC_TOP);

        // These literals must equal the app_name and default_news strings that StartActivity
        // writes through; otherwise Home would not see the stored source.
        RuntimeEnvironment.getApplication().getSharedPreferences("News Headlines", 0).edit()
                .putString("default_news", "cnn").apply();
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Clearing the last known location takes the no-location path on the second start, while
        // permission and the provider stay on.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        home = Robolectric.setupActivity(Home.class);
        Device.assertTitles(home.findViewById(R.id.recycler_view), "Senate passes infrastructure bill");
    }

    @Test
    public void addressWithoutCountryOrNoAddressFallsBackToTheDefaultSource() {
        Device.grantPermissions();
        // Per the test's name, the first location yields an address without a country and the
        // second yields no address. Both starts must end on the default source.
        Device.setLocation(45.0, -30.0);
        Home home = Robolectric.setupActivity(Home.class);
        Device.assertTitles(home.findViewById(R.id.recycler_view), BBC_TOP);

        RuntimeEnvironment.getApplication().getSharedPreferences("News Headlines", 0).edit()
                .putString("default_news", "cnn").apply();
        Device.setLocation(-60.0, 90.0);
        home = Robolectric.setupActivity(Home.class);
        Device.assertTitles(home.findViewById(R.id.recycler_view), "Senate passes infrastructure bill");
    }

    @Test
    public void deniedPermissionsOrLocationLeftOffFallBackToTheDefaultSource() {
        Home home = Robolectric.setupActivity(Home.class);
        // Nothing was granted, so Home requests permissions while starting; the test answers that
        // request with two denials.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Device.assertTitles(home.findViewById(R.id.recycler_view), BBC_TOP);

        RuntimeEnvironment.getApplication().getSharedPreferences("News Headlines", 0).edit()
                .putString("default_news", "cnn").apply();
        Device.grantPermissions();
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both providers off, Home sends the user to location settings for a result instead
        // of reading a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home = Robolectric.setupActivity(Home.class);
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Cancelling the settings screen leaves location off, so Home must fall back to the stored
        // source.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Device.assertTitles(home.findViewById(R.id.recycler_view), "Senate passes infrastructure bill");
    }

    @Test
    public void typedSearchShowsMatchingHeadlinesAndEmptyBoxDisablesSearch() {
        Home home = Robolectric.setupActivity(Home.class);
        SearchView searchView = home.findViewById(R.id.search_bar);
        View search = home.findViewById(R.id.search);
        searchView.setQuery("rain", false);
        // The search button follows the query text: enabled for any text and disabled when empty,
        // checked before any search runs.
        assertTrue(search.isEnabled());
        searchView.setQuery("", false);
        assertFalse(search.isEnabled());

        searchView.setQuery("rain", false);
        search.performClick();
        Device.assertTitles(home.findViewById(R.id.recycler_view),
                "Storm brings flooding to north Wales", "Monsoon arrives early in Kerala");
        // The progress bar must be hidden again once the search results are shown.
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void voiceSearchSubmitsTheSpokenQuery() {
        // grantPermissions includes RECORD_AUDIO, which the voice button needs.
        Device.grantPermissions();
        Home home = Robolectric.setupActivity(Home.class);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        Device.assertTitles(list, BBC_TOP);
        home.findViewById(R.id.voice_search).performClick();
        Intent recognizer = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        // The recognizer returns a list of candidates; the test gives one, and Home must search
        // with it.
        shadowOf(home).receiveResult(recognizer, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("blood sugar"))));
        Device.assertTitles(list, "Short walks after meals may lower blood sugar");
    }

    @Test
    public void drawerSourceShowsItsArticlesForTheChosenFeedType() {
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        RecyclerView list = news.findViewById(R.id.recycler_view);
        NavigationView drawer = news.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's selection as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.breitbart_news, 0);
        Device.assertTitles(list, "Border crossings drop in latest figures");

        ((Spinner) news.findViewById(R.id.type)).setSelection(1);
        // The spinner change above switches the feed type before this pick, so this source is
        // fetched with the other type and yields two titles.
        drawer.getMenu().performIdentifierAction(R.id.medical_news_today, 0);
        Device.assertTitles(list, "Short walks after meals may lower blood sugar",
                "What to know about vitamin D in winter");
        assertEquals(View.GONE, news.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void errorAnswerShowsItsMessageAndHidesProgress() {
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        View bar = news.findViewById(R.id.progress_bar);
        // An item without a source sends an empty sources parameter, which the news API refuses.
        Menu menu = ((NavigationView) news.findViewById(R.id.nav_view)).getMenu();
        // Id 1 and the icon only need to reach the drawer handler; the item has no source of its
        // own.
        menu.add(0, 1, 0, "No source").setIcon(R.drawable.bbc_news);
        menu.performIdentifierAction(1, 0);
        // The bar is shown as soon as the request starts. waitFor then pumps the looper until the
        // error callback hides it.
        assertEquals(View.VISIBLE, bar.getVisibility());
        Device.waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals(View.GONE, bar.getVisibility());
        // The toast carries the message field of the error answer, which GetNewsPresenter prefers
        // over the HTTP code.
        assertEquals("Required parameters are missing.", ShadowToast.getTextOfLatestToast());
    }
}
