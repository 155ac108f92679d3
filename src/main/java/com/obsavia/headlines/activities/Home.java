/*
 * Main news screen that shows the saved headline list at once, then fetches a fresh one from
 * NewsAPI through GetNewsPresenter, whose results come back in onResultNews. The feed is picked by
 * location: after the permission check and the location settings check, the last known position
 * drives both a weather panel and a reverse geocode, and the country code selects a country feed
 * or the default source. Typed or spoken queries go to the same headlines endpoint. The buttons
 * for other screens pass through an interstitial ad when one is loaded, and the `intent` field
 * holds the target until the ad is dismissed.
 */
package com.obsavia.headlines.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsavia.headlines.R;
import com.obsavia.headlines.adapters.NewsListAdapter;
import com.obsavia.headlines.helper.DatabaseHelper;
import com.obsavia.headlines.interfaces.GetPlaceAddress;
import com.obsavia.headlines.interfaces.OnClickListener;
import com.obsavia.headlines.models.Article;
import com.obsavia.headlines.models.LatLng;
import com.obsavia.headlines.presenter.GetNewsPresenter;
import com.obsavia.headlines.utils.GetGeoCodedAddress;
import com.obsavia.headlines.utils.Populate;
import com.obsavia.headlines.utils.WeatherUtils;
import com.obsavia.headlines.view.GetNewsView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Home extends AppCompatActivity implements GetNewsView {

  /**
   * Request codes that tell apart the location settings dialog, speech recognizer and permission
   * results in onActivityResult and onRequestPermissionsResult.
   */
  private static final int LOCATION_SETTING_CODE = 1;
  private static final int VOICE_NEWS_SEARCH_REQUEST_CODE = 2;
  private static final int PERMISSION_REQUEST_CODE = 3;

  ProgressBar bar;
  RecyclerView recyclerView;

  /**
   * The one list object handed to the adapter; it is cleared and refilled rather than reassigned,
   * so the adapter sees every update.
   */
  List<Article> articles;
  NewsListAdapter adapter;

  ImageButton voiceSearch, search;

  SearchView searchView;

  DatabaseHelper helper;

  GetNewsPresenter presenter;

  /**
   * Formats the current time as a long date with a short time in the device's default locale.
   */
  public static String getDate() {
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
        .format(Calendar.getInstance().getTime());
  }

  InterstitialAd ad;
  /**
   * Screen to open once the interstitial closes, set by the more, saved and my-articles buttons
   * just before the ad is shown.
   */
  Intent intent;

  @Override protected void onDestroy() {
    // Null when the activity is destroyed before initAds ran.
    if (ad != null) {
      ad.destroy();
    }
    super.onDestroy();
  }

  /**
   * Creates and loads the interstitial once per activity; the click handlers only show it if
   * loading has finished, so a slow or failed load just skips the ad.
   */
  private void initAds() {
    String adKey = getString(R.string.interstitial);
    ad = new InterstitialAd(this, adKey);
    ad.setAdListener(new InterstitialAdListener() {
      @Override public void onError(Ad ad, AdError error) {
      }

      @Override public void onAdLoaded(Ad ad) {
      }

      @Override public void onAdClicked(Ad ad) {
      }

      @Override public void onInterstitialDisplayed(Ad ad) {
      }

      // The dismiss callback is where navigation resumes, using whichever target the last button
      // click stored in `intent`.
      @Override public void onInterstitialDismissed(Ad ad) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

          Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
              android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle();
          startActivity(intent, bundle);
        } else {
          startActivity(intent);
        }
      }

      @Override public void onLoggingImpression(Ad ad) {
      }
    });
    ad.loadAd();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    // Set up before the permission check below, because getSettingClient can go straight on to
    // getCurrentLocation.
    locationProviderClient = new FusedLocationProviderClient(this);
    TextView theDate = findViewById(R.id.date);
    theDate.setText(getDate());
    bar = findViewById(R.id.progress_bar);
    voiceSearch = findViewById(R.id.voice_search);
    search = findViewById(R.id.search);
    helper = new DatabaseHelper(this);
    presenter = new GetNewsPresenter(this);
    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setNestedScrollingEnabled(false);
    articles = new ArrayList<>();
    adapter = new NewsListAdapter(articles);
    // Row callbacks receive adapter positions, which index `articles` directly.
    adapter.setListener(new OnClickListener() {
      @Override public void onClickListener(int position) {
        Article article = articles.get(position);
        // Records the opened article for the my-articles screen before launching its URL in a
        // Custom Tab.
        helper.addMyArticle(articles.get(position));
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setExitAnimations(Home.this, android.R.anim.slide_in_left,
            android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(Home.this, Uri.parse(article.getUrl()));
      }

      @Override public void onClickShareListener(int position) {
        shareArticle(position);
      }

      @Override public void onClickSaveListener(int position) {
        // A result above zero from addArticle counts as a successful save.
        if (helper.addArticle(articles.get(position)) > 0) {
          Toast.makeText(Home.this, "Article Saved", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(Home.this, "Cannot Save, Error", Toast.LENGTH_SHORT).show();
        }
      }
    });
    recyclerView.setAdapter(adapter);

    searchView = findViewById(R.id.search_bar);

    searchView.setOnClickListener((View view) -> searchView.setIconified(false));

    // Resubmits whatever text is in the search bar, which leads to onQueryTextSubmit.
    search.setOnClickListener((view) -> {
      searchView.setQuery(searchView.getQuery().toString(), true);
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String query) {
        // Encodes the query for the URL, so "climate change" is sent as q=climate%20change.
        presenter.getNews(
            "https://newsapi.org/v2/top-headlines" + "?q=" + Uri.encode(query) + "&apiKey=" + getString(
                R.string.api_key));
        bar.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        // Returning false leaves the SearchView to do its own default submit handling.
        return false;
      }

      @Override public boolean onQueryTextChange(String newText) {
        // An empty query disables the search button but leaves it visible.
        if (newText.length() > 0) {
          search.setVisibility(View.VISIBLE);
          search.setEnabled(true);
        } else {
          search.setEnabled(false);
        }
        return false;
      }
    });

    voiceSearch.setOnClickListener((view) -> voiceRecognitionIntent());

    // When permissions are missing this call requests them and returns false; the flow picks up
    // again in onRequestPermissionsResult.
    if (permissions(this)) {
      getSettingClient();
    }

    findViewById(R.id.share).setOnClickListener((v) -> {
      StringBuilder builder = new StringBuilder();
      builder.append("Top news today:\n\n");
      // With no articles loaded, the shared text holds only the heading and the store link.
      for (Article article : articles) {
        builder.append("\u2022 ").append(article.getTitle()).append("\n");
      }
      builder.append(
          "Download the News Headlines app for more news and articles:\n" + "https://play.google.com/store/apps/details?id="
              + getPackageName());
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
      intent.setType("text/plain");

      startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    });

    findViewById(R.id.more).setOnClickListener((view) -> {
      intent = new Intent(getApplicationContext(), NewsActivity.class);
      if (ad.isAdLoaded()) {
        ad.show();
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

          Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
              android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle();
          startActivity(intent, bundle);
        } else {
          startActivity(intent);
        }
      }
    });

    // Unlike the other buttons this shows no ad and finishes Home, so StartActivity replaces it in
    // the back stack.
    findViewById(R.id.setting).setOnClickListener((view -> {
      Intent intent = new Intent(getApplicationContext(), StartActivity.class);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

        Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
            android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle();
        startActivity(intent, bundle);
      } else {
        startActivity(intent);
      }

      finish();
    }));

    findViewById(R.id.saved).setOnClickListener(view -> {
      intent = new Intent(getApplicationContext(), SavedActivity.class);
      if (ad.isAdLoaded()) {
        ad.show();
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

          Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
              android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle();
          startActivity(intent, bundle);
        } else {
          startActivity(intent);
        }
      }
    });

    findViewById(R.id.my_article).setOnClickListener(view -> {
      intent = new Intent(getApplicationContext(), MyArticles.class);
      if (ad.isAdLoaded()) {
        ad.show();
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
              android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle();
          startActivity(intent, bundle);
        } else {
          startActivity(intent);
        }
      }
    });

    initAds();

    // Shows the stored list from the previous fetch straight away; onResultNews replaces it once
    // the network call returns.
    List<Article> prevData = helper.getMainArticles();

    if (prevData.size() > 0) {
      updateArticles(prevData);
    }
  }

  /**
   * Leaves normally only after the user has once agreed to rate; otherwise the rating dialog asks,
   * and with val 0 either answer finishes the activity.
   */
  @Override public void onBackPressed() {
    SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
    if (preferences.getBoolean(getString(R.string.ratings), false)) {
      super.onBackPressed();
    } else {
      rateUs(0);
    }
  }

  private void shareArticle(int position) {
    Article article = articles.get(position);
    String text = "News Headline" + "\n" + article.getTitle() + "\n\n" + article.getDescription()
        + "\n" + "Link: " + article.getUrl() + "\n\n"
        + "Download the News Headlines app for more news and articles:\n"
        + "https://play.google.com/store/apps/details?id=" + getPackageName();
    Intent i = new Intent();
    i.setAction(Intent.ACTION_SEND);
    i.putExtra(Intent.EXTRA_TEXT, text);
    i.setType("text/plain");

    startActivity(Intent.createChooser(i, getResources().getText(R.string.send_to)));
  }

  @Override protected void onResume() {
    super.onResume();
    searchView.clearFocus();
  }

  /**
   * A val of 0 means the dialog came from the back press, so both buttons also close the screen;
   * other values keep it open.
   */
  public void rateUs(int val) {
    new AlertDialog.Builder(this).setTitle(getString(R.string.rate_us))
        .setMessage(getString(R.string.rate_us_message))
        .setNegativeButton(R.string.no, (dialog, which) -> {
          if (val == 0) {
            finish();
          }
        })
        .setPositiveButton(R.string.yes, (dialog, which) -> {
          // The flag is saved before the store is opened, so the dialog never reappears on back
          // press even if opening the store fails.
          SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
          SharedPreferences.Editor editor = preferences.edit();
          editor.putBoolean(getString(R.string.ratings), true);
          editor.apply();

          try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName())));
          } catch (ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
          }
          if (val == 0) {
            finish();
          }
        })
        .create()
        .show();
  }

  /**
   * Asks Play services whether location settings meet a balanced-power request at a 200 ms
   * interval; success reads the location, RESOLUTION_REQUIRED shows the system dialog whose answer
   * arrives in onActivityResult, and other failures load the default feed.
   */
  private void getSettingClient() {
    LocationRequest request = new LocationRequest().setInterval(200)
        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    LocationSettingsRequest.Builder builder =
        new LocationSettingsRequest.Builder().addLocationRequest(request);
    SettingsClient client = LocationServices.getSettingsClient(this);
    client.checkLocationSettings(builder.build())
        .addOnCompleteListener(task -> {
          try {
            task.getResult(ApiException.class);
            getCurrentLocation();
          } catch (ApiException exception) {

            int statusCode = exception.getStatusCode();

            switch (statusCode) {
              case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                try {
                  ResolvableApiException apiException = (ResolvableApiException) exception;

                  apiException.startResolutionForResult(this, LOCATION_SETTING_CODE);
                } catch (IntentSender.SendIntentException | ClassCastException e) {
                  getDefaultNews();
                }
                break;
              default:
                // Location can't be turned on from here, so the default source is shown instead.
                getDefaultNews();
            }
          }
        });
  }

  FusedLocationProviderClient locationProviderClient;

  /**
   * The last known location can be null, for example when no fix has been recorded yet, and then
   * the default feed is used.
   */
  private void getCurrentLocation() {
    locationProviderClient.getLastLocation()
        .addOnSuccessListener(location -> {
          if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            getWeather(latLng);
            // Weather and news are fetched independently from the same coordinates, so either can
            // fail without the other.
            getCountryCode(latLng);
          } else {
            getDefaultNews();
          }
        });
  }

  /** Fetches the top headlines of the default source chosen in settings, bbc-news if none is. */
  private void getDefaultNews() {
    SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
    presenter.getNews("https://newsapi.org/v2/top-headlines" + "?sources=" + preferences.getString(
        getString(R.string.default_news), "bbc-news") + "&apiKey=" + getString(R.string.api_key));
  }

  /**
   * The geocoder runs through GetGeoCodedAddress and either callback ends in a news request, so
   * some feed is always requested.
   */
  private void getCountryCode(LatLng latLng) {
    GetGeoCodedAddress geoCodedAddress = new GetGeoCodedAddress(latLng);
    geoCodedAddress.setGetPlaceAddress(new GetPlaceAddress() {
      @Override public void getPlaceAddress(Address address) {
        String code = address.getCountryCode();
        // Goes through showMe because it posts to the UI thread, which keeps the toast working if
        // the callback runs off it.
        showMe("Add" + code);
        // Uses the country feed only for codes known to Populate. Any other country, or an address
        // without one, as at sea, falls back to the default source.
        if (code != null && Populate.checkCodePresense(code.toLowerCase())) {
          presenter.getNews(
              "https://newsapi.org/v2/top-headlines" + "?country=" + code + "&apiKey=" + getString(
                  R.string.api_key));
        } else {
          getDefaultNews();
        }
      }

      @Override public void onError(String message) {
        showMe("Unable to retrieve your address");
        getDefaultNews();
      }
    });
    // Geocoder results are in the device's default locale.
    geoCodedAddress.execute(new Geocoder(this, Locale.getDefault()));
  }

  public void showMe(String text) {
    this.runOnUiThread(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show());
  }

  /**
   * Free-form recognition in the device language; the spoken text comes back in onActivityResult
   * under VOICE_NEWS_SEARCH_REQUEST_CODE.
   */
  public void voiceRecognitionIntent() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search News");

    try {
      // Both location and microphone must be granted before voice search starts; if not, they are
      // requested and this tap does nothing more.
      if (permissions(this)) {
        startActivityForResult(intent, VOICE_NEWS_SEARCH_REQUEST_CODE);
      }
    } catch (ActivityNotFoundException a) {
      Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Collects only the missing permissions and asks for them in one request, returning true just
   * when both fine location and audio recording are already granted.
   */
  static boolean permissions(Activity mActivity) {
    List<String> result = new ArrayList<>();
    int locate = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
    if (locate != PackageManager.PERMISSION_GRANTED) {
      result.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    int record = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO);
    if (record != PackageManager.PERMISSION_GRANTED) {
      result.add(Manifest.permission.RECORD_AUDIO);
    }

    if (result.size() == 0) {
      return true;
    } else {
      String[] perms = new String[result.size()];
      perms = result.toArray(perms);
      ActivityCompat.requestPermissions(mActivity, perms, PERMISSION_REQUEST_CODE);
      return false;
    }
  }

  private void getWeather(LatLng location) {
    OpenWeatherMapHelper helper = new OpenWeatherMapHelper();
    helper.setApiKey(getString(R.string.weather_api_key));
    // Metric units give Celsius; the cast drops the fraction, so 21.7 shows as "21°c".
    helper.setUnits("metric");
    helper.getCurrentWeatherByGeoCoordinates(location.getLat(), location.getLng(),
        new OpenWeatherMapHelper.CurrentWeatherCallback() {
          @Override public void onSuccess(CurrentWeather currentWeather) {
            TextView temp = findViewById(R.id.temperature);
            TextView city = findViewById(R.id.city);
            TextView main = findViewById(R.id.main);
            String cel = (int) currentWeather.getMain().getTemp() + "\u00B0c";
            ((ImageView) findViewById(R.id.icon)).setImageResource(
                WeatherUtils.getIcon(currentWeather.getWeatherArray().get(0).getIcon()));
            temp.setText(cel);
            city.setText(currentWeather.getName());
            main.setText(currentWeather.getWeatherArray().get(0).getMain());
          }

          @Override public void onFailure(Throwable throwable) {
            Toast.makeText(Home.this, "Failed", Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * A RESULT_OK from the location dialog runs the settings check again, which now succeeds and
   * reads the location.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && data != null) {
      if (requestCode == VOICE_NEWS_SEARCH_REQUEST_CODE) {
        List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // The recognizer lists its best match first; submitting it with true runs
        // onQueryTextSubmit just as a typed query would.
        searchView.setQuery(result.get(0), true);
      } else if (requestCode == LOCATION_SETTING_CODE) {
        getSettingClient();
      }
    } else if (requestCode == LOCATION_SETTING_CODE && resultCode == RESULT_CANCELED) {
      // Location was left off, so the default source is shown instead.
      getDefaultNews();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == PERMISSION_REQUEST_CODE) {
      // An empty grant array means the request was cancelled, and then nothing happens until the
      // next permission check.
      if (grantResults.length > 0) {
        boolean gotAll = true;
        // A single denial is enough to fall back to the default feed.
        for (int permission : grantResults) {
          if (permission == PackageManager.PERMISSION_DENIED) {
            gotAll = false;
            break;
          }
        }
        if (gotAll) {
          getSettingClient();
        } else {
          Toast.makeText(this, "Please allow all permissions for News", Toast.LENGTH_SHORT).show();
          getDefaultNews();
        }
      }
    }
  }

  @Override public void onResultNews(List<Article> result) {
    // The stored list is replaced before the screen updates, so the next launch starts with these
    // results.
    updateDatabase(result);
    bar.setVisibility(View.GONE);
    updateArticles(result);
  }

  private void updateArticles(List<Article> result) {
    articles.clear();
    articles.addAll(result);
    adapter.notifyDataSetChanged();
  }

  private void updateDatabase(List<Article> result) {
    // Deletes before inserting so the stored list holds only the latest fetch, not a growing mix
    // of old ones.
    helper.deleteMainArticles();
    helper.addMainArticle(result);
  }

  /**
   * Existing rows stay on screen; only the progress bar is hidden and the message shown.
   */
  @Override public void onErrorNews(String message) {
    bar.setVisibility(View.GONE);
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
}
