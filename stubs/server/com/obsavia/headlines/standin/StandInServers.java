// Stand-in for the news API (newsapi.org) and the weather API (api.openweathermap.org): one local HTTPS proxy
// that computes both APIs' answers from stubs/data/*.json. Started by surefire (listener) before the first test.
package com.obsavia.headlines.standin;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import javax.net.ssl.SSLSocketFactory;
import java.util.*;
import java.util.logging.*;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInServers extends RunListener {
  static final Gson GSON = new Gson();
  static MockWebServer server;

  @Override public void testRunStarted(Description d) { start(); }

  public static synchronized void start() {
    if (server != null) return;
    try {
      HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("newsapi.org")
          .addSubjectAlternativeName("api.openweathermap.org").build();
      SSLSocketFactory tls = new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory();
      tls.createSocket().close(); // loads the JDK's TLS classes now, before Robolectric puts Conscrypt first
      MockWebServer s = new MockWebServer();
      Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING); // no line per request
      s.useHttps(tls, true);
      s.setDispatcher(new Dispatcher() {
        @Override public MockResponse dispatch(RecordedRequest r) { return answer(r); }
        @Override public MockResponse peek() { return tunnel(); }
      });
      s.start();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      ks.setCertificateEntry("standin", cert.certificate());
      File f = File.createTempFile("standin", ".p12");
      f.deleteOnExit();
      try (OutputStream o = new FileOutputStream(f)) { ks.store(o, "standin".toCharArray()); }
      System.setProperty("https.proxyHost", "127.0.0.1");
      System.setProperty("https.proxyPort", String.valueOf(s.getPort()));
      System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
      System.setProperty("javax.net.ssl.trustStorePassword", "standin");
      System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
      server = s;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static MockResponse tunnel() { return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END); }

  static MockResponse answer(RecordedRequest r) {
    if ("CONNECT".equals(r.getMethod())) return tunnel();
    String host = r.getHeader(":authority") != null ? r.getHeader(":authority") : r.getHeader("Host");
    host = host == null ? "" : host.replaceFirst(":\\d+$", "");
    HttpUrl u = r.getRequestUrl();
    Map<String, String> q = new HashMap<>();
    for (String n : u.queryParameterNames()) {
      String v = u.queryParameter(n);
      if (v != null && !v.trim().isEmpty()) q.put(n.toLowerCase(Locale.ROOT), v.trim());
    }
    String path = u.encodedPath();
    if (host.equals("newsapi.org")) return news(path.toLowerCase(Locale.ROOT), q);
    if (host.equals("api.openweathermap.org") && path.equals("/data/2.5/weather")) return weather(q);
    return new MockResponse().setResponseCode(404);
  }

  static MockResponse news(String path, Map<String, String> q) {
    boolean top = path.equals("/v2/top-headlines");
    if (!top && !path.equals("/v2/everything")) return new MockResponse().setResponseCode(404);
    if (!q.containsKey("apikey")) return json(401, "status", "error", "code", "apiKeyMissing", "message", "Your API key is missing.");
    String sources = q.get("sources"), words = q.get("q"), country = top ? q.get("country") : null;
    // The real top-headlines endpoint also accepts category on its own; here category is ignored,
    // so such a request gets parametersMissing.
    if (sources == null && words == null && country == null)
      return json(400, "status", "error", "code", "parametersMissing", "message", "Required parameters are missing.");
    if (sources != null && country != null)
      return json(400, "status", "error", "code", "parameterInvalid", "message", "Do not mix sources with country.");
    List<String> ids = sources == null ? null : Arrays.asList(sources.toLowerCase(Locale.ROOT).split("\\s*,\\s*"));
    JsonArray found = new JsonArray();
    for (JsonElement e : load("news.json").getAsJsonArray()) {
      JsonObject a = e.getAsJsonObject();
      String text = (a.get("title").getAsString() + "\n" + a.get("description").getAsString()).toLowerCase(Locale.ROOT);
      boolean ok = !top || a.get("top").getAsBoolean();
      ok &= ids == null || ids.contains(a.getAsJsonObject("source").get("id").getAsString());
      ok &= country == null || country.equalsIgnoreCase(a.get("country").getAsString());
      // Real NewsAPI reads q as a search expression with quotes and AND, OR, NOT; here every
      // space-separated word must just appear in the title or description.
      for (String w : words == null ? new String[0] : words.toLowerCase(Locale.ROOT).split("\\s+")) ok &= text.contains(w);
      if (ok) found.add(a);
    }
    // Every match comes back at once, where the real API pages results, twenty per page by
    // default.
    return json(200, "status", "ok", "totalResults", found.size(), "articles", found);
  }

  static MockResponse weather(Map<String, String> q) {
    if (!q.containsKey("appid")) return json(401, "cod", 401, "message", "Invalid API key.");
    JsonObject p = null, w = new JsonObject();
    try {
      // Any coordinates get the nearest listed place however far away, while the real API answers
      // for the point itself.
      p = nearestPlace(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), Double.MAX_VALUE);
    } catch (RuntimeException e) { // lat or lon missing or not a number
    }
    if (p == null) return json(400, "cod", "400", "message", "Nothing to geocode");
    double c = p.get("temp").getAsDouble(), t = "metric".equals(q.get("units")) ? c
        : "imperial".equals(q.get("units")) ? c * 9 / 5 + 32 : c + 273.15;
    for (String k : new String[] {"main", "description", "icon"}) w.add(k, p.get(k));
    // Only name, main.temp, weather and cod are sent; the real answer also carries fields such as
    // coord and wind.
    return json(200, "name", p.get("name"), "main", Collections.singletonMap("temp", Math.round(t * 100) / 100.0),
        "weather", Collections.singletonList(w), "cod", 200);
  }

  /** A JSON answer whose members are the name/value pairs in kv. */
  static MockResponse json(int code, Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
    return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(GSON.toJson(o));
  }

  static JsonElement load(String name) {
    try {
      return GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8),
          JsonElement.class);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The place in stubs/data/places.json nearest to lat/lon, or null if none is within maxKm. */
  public static JsonObject nearestPlace(double lat, double lon, double maxKm) {
    JsonObject best = null;
    for (JsonElement e : load("places.json").getAsJsonArray()) {
      JsonObject p = e.getAsJsonObject();
      double dLat = Math.toRadians(p.get("lat").getAsDouble() - lat), dLon = Math.toRadians(p.get("lon").getAsDouble() - lon);
      double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
          * Math.cos(Math.toRadians(p.get("lat").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
      double km = 12742 * Math.asin(Math.sqrt(h));
      if (km <= maxKm) {
        maxKm = km;
        best = p;
      }
    }
    return best;
  }
}
