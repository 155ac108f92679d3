/*
 * Alternates, on each broadcast, between a current-weather notification and a top-headlines
 * notification. A boolean flag in the app's private SharedPreferences picks the branch and is
 * flipped after each run; it defaults to true, so weather comes first. The weather branch goes
 * from the last known location to getWeather, and the news branch builds a newsapi.org query and
 * hands it to getNews. Both send their results asynchronously to createNotification, which posts
 * under one fixed ID, so each notification replaces the one before.
 */
package com.obsavia.headlines.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.obsavia.headlines.R;
import com.obsavia.headlines.activities.Home;
import com.obsavia.headlines.interfaces.GetNews;
import com.obsavia.headlines.models.Article;
import com.obsavia.headlines.models.News;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Fixed request code; together with FLAG_UPDATE_CURRENT it makes every call reuse and update
     * the same PendingIntent rather than create a new one.
     */
    private static final int PENDING_INTENT = 100;
    /**
     * Used as both the channel ID and its user-visible name.
     */
    static final String NOTIFICATION_CHANNEL = "Notification Channel";

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

        // True selects weather; a missing key counts as true, so the very first broadcast takes
        // this branch.
        if (prefs.getBoolean(context.getString(R.string.notification), true)) {
            // Needs at least one of fine or coarse location. If neither is granted it returns
            // before the flag is flipped, so the next broadcast tries weather again.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            FusedLocationProviderClient fusedLocationProviderClient = new FusedLocationProviderClient(context);
            // The last known location can be null when no fix is cached; then nothing is posted,
            // although the flag below is still flipped.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        getWeather(context, location);
                    }
                }
            });

            // The flag is flipped straight away, without waiting for the asynchronous location or
            // weather result.
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

            editor.putBoolean(context.getString(R.string.notification), false);

            editor.apply();
        } else {
            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            // Falls back to the "bbc-news" source ID when no default source has been stored.
            String news = pref.getString(context.getString(R.string.default_news), "bbc-news");
            // The full query URL, including the API key from resources, is passed on as it stands.
            getNews("https://newsapi.org/v2/top-headlines?sources=" + news + "&apiKey=" + context.getString(R.string.api_key), context);

            // Setting the flag back to true makes the next broadcast take the weather branch.
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

            editor.putBoolean(context.getString(R.string.notification), true);

            editor.apply();
        }
    }


    /**
     * Builds a fresh Retrofit client on each call and enqueues the request, so the response
     * arrives on a callback. Each article title becomes one bullet line: titles "A" and "B" give
     * "• A\n• B\n". A null body, a null article list or an empty article list posts nothing.
     */
    void getNews(String searchUrl, final Context context) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://newsapi.org/v2/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        GetNews res = retrofit.create(GetNews.class);
        Call<News> call = res.newsForUser(searchUrl);
        call.enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                if (response.body() != null && response.body().getArticles() != null && response.body().getArticles().size() != 0) {
                    StringBuilder newsString = new StringBuilder();
                    for (Article item : response.body().getArticles()) {
                        newsString.append("\u2022 ");
                        newsString.append(item.getTitle());
                        newsString.append("\n");
                    }
                    createNotification(context, "Top Headlines", newsString.toString());
                }
            }

            // Network or parsing failures are dropped, and no notification is shown.
            @Override
            public void onFailure(Call<News> call, Throwable throwable) {

            }
        });
    }

    private void getWeather(final Context context, Location location){

        OpenWeatherMapHelper helper = new OpenWeatherMapHelper();
        helper.setApiKey(context.getString(R.string.weather_api_key));
        // Metric units make the returned temperature Celsius, which matches the "°C" label built
        // below.
        helper.setUnits("metric");

        helper.getCurrentWeatherByGeoCoordinates(location.getLatitude(), location.getLongitude(), new OpenWeatherMapHelper.CurrentWeatherCallback() {
            @Override
            public void onSuccess(CurrentWeather currentWeather) {
                // The int cast truncates toward zero, so 21.7 becomes "21 °C in " followed by the
                // place name, and -0.6 becomes 0.
                String top = (int)currentWeather.getMain().getTemp() + " "  + "\u00b0" + "C" + " in " + currentWeather.getName();
                // The body is the description of the first weather entry, upper-cased.
                createNotification(context, top, currentWeather.getWeatherArray().get(0).getDescription().toUpperCase());
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });

    }

    /**
     * Creates the channel again on every call on Android O and later; registering an existing
     * channel ID again is allowed by the platform. Tapping the notification opens Home.
     */
    public void createNotification(Context context, String title, String content) {
        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        Notification.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Notification");

            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PENDING_INTENT,
                new Intent(context, Home.class), PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Content is set only from Jelly Bean onward, and the same check guards posting below, so
        // older versions show nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher_round))
                    .setStyle(new Notification.BigTextStyle().bigText(content))
                    .setContentIntent(pendingIntent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
            // The fixed ID 3 makes each weather or headlines notification replace whichever of the
            // two was shown before.
            notificationManager.notify(3, notification);
        }
    }

}
