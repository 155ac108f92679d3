// Stand-in for the OpenWeatherMap library: current weather by coordinates via Retrofit,
// answered on the main thread, as Retrofit does on Android.
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.*;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;
import retrofit2.*;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.*;

public class OpenWeatherMapHelper {
  private final Api api = new Retrofit.Builder().baseUrl("https://api.openweathermap.org/data/2.5/")
      .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
  private String apiKey, units;

  public void setApiKey(String apiKey) { this.apiKey = apiKey; }
  public void setUnits(String units) { this.units = units; }

  public void getCurrentWeatherByGeoCoordinates(double lat, double lon, final CurrentWeatherCallback callback) {
    api.weather(lat, lon, units, apiKey).enqueue(new Callback<CurrentWeather>() {
      @Override public void onResponse(Call<CurrentWeather> call, Response<CurrentWeather> r) {
        // On an error response the real library takes the message from the JSON error body; this
        // stub reports the HTTP status instead.
        if (r.isSuccessful() && r.body() != null) callback.onSuccess(r.body());
        else callback.onFailure(new Throwable("HTTP " + r.code() + " " + r.message()));
      }

      @Override public void onFailure(Call<CurrentWeather> call, Throwable t) { callback.onFailure(t); }
    });
  }

  public interface CurrentWeatherCallback {
    void onSuccess(CurrentWeather currentWeather);
    void onFailure(Throwable throwable);
  }

  private interface Api {
    @GET("weather")
    Call<CurrentWeather> weather(@Query("lat") double lat, @Query("lon") double lon,
        @Query("units") String units, @Query("appid") String appid);
  }
}
