// Stand-in model of the OpenWeatherMap current-weather response (fields the app reads).
package com.kwabenaberko.openweathermaplib.models.currentweather;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Only name, temperature and weather entries here; the real model maps more.
 */
public class CurrentWeather {
  private String name;
  private Main main;
  @SerializedName("weather")
  private List<Weather> weatherArray;

  public String getName() { return name; }
  public Main getMain() { return main; }
  public List<Weather> getWeatherArray() { return weatherArray; }

  public static class Main {
    private double temp;
    public double getTemp() { return temp; }
  }

  public static class Weather {
    private String main, description, icon;
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public String getIcon() { return icon; }
  }
}
