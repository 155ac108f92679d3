/*
 * Lets the user pick a news source from a navigation drawer and lists that source's articles.
 * Picking a source builds a newsapi.org URL from the spinner's mode and the source id, hands it to
 * GetNewsPresenter and shows a progress bar. The outcome returns through the GetNewsView
 * callbacks: onResultNews refills the list shared with NewsListAdapter, and onErrorNews shows a
 * toast; both hide the bar. Row callbacks open an article in a Custom Tab after recording it with
 * addMyArticle, share it through a chooser, or store it with addArticle. The drawer starts open,
 * and the back key closes it before anything else.
 */
package com.obsavia.headlines.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsavia.headlines.R;
import com.obsavia.headlines.adapters.NewsListAdapter;
import com.obsavia.headlines.helper.DatabaseHelper;
import com.obsavia.headlines.interfaces.OnClickListener;
import com.obsavia.headlines.models.Article;
import com.obsavia.headlines.presenter.GetNewsPresenter;
import com.obsavia.headlines.view.GetNewsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends AppCompatActivity implements GetNewsView {
    NewsListAdapter adapter;
    /**
     * Row positions from the listener index straight into this list, and onResultNews only changes
     * it in place, so indexes and rows stay in step.
     */
    List<Article> articles;
    RecyclerView recyclerView;
    DrawerLayout drawer;
    /**
     * Read only in onBackPressed, which checks it for null and for being shown before it dismisses
     * it.
     */
    ProgressDialog progressDialog;
    GetNewsPresenter presenter;
    /**
     * Its current item is read each time a source is picked, not when the selection changes, so a
     * new mode takes effect only at the next pick.
     */
    Spinner type;
    /**
     * Shown when a request starts; both result callbacks hide it.
     */
    ProgressBar bar;
    DatabaseHelper helper;
    AdView adView;

    @Override
    protected void onDestroy() {
        // adView is still null if onCreate stopped before initAds; the ad is released before
        // super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Depends on setContentView having run, since the banner container is looked up in the
     * inflated layout; a missing container would throw on addView.
     */
    private void initAds() {
        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bar = findViewById(R.id.progress_bar);
        initAds();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must come before getSupportActionBar, so that the latter returns the
        // toolbar's bar; the empty title leaves the toolbar to the toggle icon and to the source
        // icon set on selection.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        drawer = findViewById(R.id.drawer_layout);
        // The drawer opens at launch so the source list comes first; the article list stays empty
        // until a source is chosen.
        drawer.openDrawer(GravityCompat.START);
        // The toggle draws the drawer icon on the toolbar and, once added as a drawer listener,
        // follows the drawer as it slides; syncState then matches the icon to the drawer's current
        // state, which was just set to open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // This activity is passed as the GetNewsView whose onResultNews and onErrorNews, defined
        // below, end each request.
        presenter = new GetNewsPresenter(this);
        helper = new DatabaseHelper(this);
        type = findViewById(R.id.type);
        // The first entry's text is compared literally in onNavigationItemSelectedPressed, so
        // renaming it changes which path segment is requested.
        String[] spinItems = new String[]{"Top Headlines", "Everything"};
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinItems);
        type.setAdapter(stringArrayAdapter);

        articles = new ArrayList<>();
        // The adapter and this activity share this one instance, which onResultNews relies on.
        adapter = new NewsListAdapter(articles);
        adapter.setListener(new OnClickListener() {
            @Override
            public void onClickListener(int position) {
                Article article = articles.get(position);
                // addMyArticle runs on every open, before the tab launches, and its result is
                // ignored.
                helper.addMyArticle(articles.get(position));
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // The exit animations play when the user leaves the Custom Tab and returns here.
                builder.setExitAnimations(NewsActivity.this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(NewsActivity.this, Uri.parse(article.getUrl()));
            }

            @Override
            public void onClickShareListener(int position) {
                shareArticle(position);
            }

            @Override
            public void onClickSaveListener(int position) {
                // The long returned by addArticle counts as saved only when positive; the
                // displayed list is left as it is either way.
                long status = helper.addArticle(articles.get(position));
                if (status > 0) {
                    Toast.makeText(NewsActivity.this, "Article Saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewsActivity.this, "Cannot Save, Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The lambda always returns true, which tells NavigationView to mark the tapped item as
        // selected.
        navigationView.setNavigationItemSelectedListener(item -> {
            onNavigationItemSelectedPressed(item);
            return true;
        });
        // A null tint list lets each menu icon keep its own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
    }

    private void shareArticle(int position) {
        Article article = articles.get(position);
        // For title T, description D and URL U, the text reads the heading, T, a blank line, D,
        // "Link: U", a blank line, then a store link built from this app's package name; a null
        // field is joined in as the word null.
        String text = "News Headline\n" + article.getTitle() + "\n\n" +
                article.getDescription() + "\n" + "Link: " + article.getUrl() + "\n\nDownload the News Headlines app for more news and articles:\n"
                + "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        // createChooser always shows the picker, titled with R.string.send_to, even when the
        // system has a default share target.
        startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer takes the back press first; next a showing progress dialog
        // is dismissed; only then does the default handling finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    public boolean onNavigationItemSelectedPressed(MenuItem item) {
        // The action bar shows the picked source's icon at once, before any result arrives.
        getSupportActionBar().setIcon(item.getIcon());
        // Example: with "Top Headlines" selected, typeString becomes the path segment
        // "Top-Headlines"; any other choice, here only "Everything", is used as "Everything".
        String typeString = type.getSelectedItem().equals("Top Headlines") ? "Top-Headlines" : "Everything";
        // Stays empty for an item id that no case lists, and the request is then sent with an
        // empty sources value.
        String source = "";
        // Maps each drawer item id to the source id placed in the query; every case sets source
        // and breaks, so none falls through.
        switch (item.getItemId()) {
            case R.id.abc_news:
                source = "abc-news";
                break;
            case R.id.abc_news_au:
                source = "abc-news-au";
                break;
            case R.id.aftenposten:
                source = "aftenposten";
                break;
            case R.id.al_jazeera:
                source = "al-jazeera-english";
                break;
            case R.id.ansa_it:
                source = "ansa";
                break;
            case R.id.argaam:
                source = "argaam";
                break;
            case R.id.ars_technica:
                source = "ars-technica";
                break;
            case R.id.ary_new:
                source = "ary-news";
                break;
            case R.id.associated_press:
                source = "associated-press";
                break;
            case R.id.australian_financial_review:
                source = "australian-financial-review";
                break;
            case R.id.axios:
                source = "axios";
                break;
            case R.id.bbc_news:
                source = "bbc-news";
                break;
            case R.id.bbc_sports:
                source = "bbc-sport";
                break;
            case R.id.bild:
                source = "bild";
                break;
            case R.id.blasting_news_br:
                source = "blasting-news-br";
                break;
            case R.id.bleacher_report:
                source = "bleacher-report";
                break;
            case R.id.bloomberg:
                source = "bloomberg";
                break;
            case R.id.breitbart_news:
                source = "breitbart-news";
                break;
            case R.id.business_insider:
                source = "business-insider";
                break;
            case R.id.business_insider_uk:
                source = "business-insider-uk";
                break;
            case R.id.buzzfeed:
                source = "buzzfeed";
                break;
            case R.id.cbc_news:
                source = "cbc-news";
                break;
            case R.id.cnbc:
                source = "cnbc";
                break;
            case R.id.cnn:
                source = "cnn";
                break;
            case R.id.cnn_spanish:
                source = "cnn-es";
                break;
            case R.id.crypto_coins_news:
                source = "crypto-coins-news";
                break;
            case R.id.daily_mail:
                source = "daily-mail";
                break;
            case R.id.der_tagesspiegel:
                source = "der-tagesspiegel";
                break;
            case R.id.die_zeit:
                source = "die-zeit";
                break;
            case R.id.el_mundo:
                source = "el-mundo";
                break;
            case R.id.engadget:
                source = "engadget";
                break;
            case R.id.entertainment_weekly:
                source = "entertainment-weekly";
                break;
            case R.id.espn:
                source = "espn";
                break;
            case R.id.espn_cric_info:
                source = "espn-cric-info";
                break;
            case R.id.financial_post:
                source = "financial-post";
                break;
            case R.id.financial_times:
                source = "financial-times";
                break;
            case R.id.focus:
                source = "focus";
                break;
            case R.id.football_italia:
                source = "football-italia";
                break;
            case R.id.fortune:
                source = "fortune";
                break;
            case R.id.four_four_two:
                source = "four-four-two";
                break;
            case R.id.fox_news:
                source = "fox-news";
                break;
            case R.id.fox_sports:
                source = "fox-sports";
                break;
            case R.id.globo:
                source = "globo";
                break;
            case R.id.google_News:
                source = "google-news";
                break;
            case R.id.google_News_India:
                source = "google-news-in";
                break;
            case R.id.google_News_argentina:
                source = "google-news-ar";
                break;
            case R.id.google_News_australia:
                source = "google-news-au";
                break;
            case R.id.google_News_brasil:
                source = "google-news-br";
                break;
            case R.id.google_News_canada:
                source = "google-news-ca";
                break;
            case R.id.google_News_france:
                source = "google-news-fr";
                break;
            case R.id.google_News_israel:
                source = "google-news-is";
                break;
            case R.id.google_News_italy:
                source = "google-news-it";
                break;
            case R.id.google_News_russia:
                source = "google-news-ru";
                break;
            case R.id.google_News_saudi_arabia:
                source = "google-news-sa";
                break;
            case R.id.google_News_uk:
                source = "google-news-uk";
                break;
            case R.id.goteborgs_posten:
                source = "goteborgs-posten";
                break;
            case R.id.gruenderszene:
                source = "gruenderszene";
                break;
            case R.id.hacker_news:
                source = "hacker-news";
                break;
            case R.id.handelsblatt:
                source = "handelsblatt";
                break;
            case R.id.ign:
                source = "ign";
                break;
            case R.id.ii_sole_24_ore:
                source = "il-sole-24-ore";
                break;
            case R.id.independent:
                source = "independent";
                break;
            case R.id.infomoney:
                source = "info-money";
                break;
            case R.id.la_gaceta:
                source = "la-gaceta";
                break;
            case R.id.la_nacion:
                source = "la-nacion";
                break;
            case R.id.la_repubblica:
                source = "la-repubblica";
                break;
            case R.id.le_monde:
                source = "le-monde";
                break;
            case R.id.lenta:
                source = "lenta";
                break;
            case R.id.lequipe:
                source = "lequipe";
                break;
            case R.id.les_echos:
                source = "les-echos";
                break;
            case R.id.liberation:
                source = "liberation";
                break;
            case R.id.marca:
                source = "marca";
                break;
            case R.id.mashable:
                source = "mashable";
                break;
            case R.id.medical_news_today:
                source = "medical-news-today";
                break;
            case R.id.metro:
                source = "metro";
                break;
            case R.id.mirror:
                source = "mirror";
                break;
            case R.id.msnbc:
                source = "msnbc";
                break;
            case R.id.mtv_news:
                source = "mtv-news";
                break;
            case R.id.mtv_news_uk:
                source = "mtv-news-uk";
                break;
            case R.id.national_geographics:
                source = "national-geographic";
                break;
            case R.id.nbc_news:
                source = "nbc-news";
                break;
            case R.id.new_scientist:
                source = "new-scientist";
                break;
            case R.id.new_york_magazine:
                source = "new-york-magazine";
                break;
            case R.id.news24:
                source = "news24";
                break;
            case R.id.news_com_au:
                source = "news-com-au";
                break;
            case R.id.news_week:
                source = "newsweek";
                break;
            case R.id.next_big_future:
                source = "next-big-future";
                break;
            case R.id.nfl_news:
                source = "nfl-news";
                break;
            case R.id.nhl_news:
                source = "nhl-news";
                break;
            case R.id.nrk:
                source = "nrk";
                break;
            case R.id.politico:
                source = "politico";
                break;
            case R.id.polygon:
                source = "polygon";
                break;
            case R.id.rbc:
                source = "rbc";
                break;
            case R.id.recode:
                source = "recode";
                break;
            case R.id.reddit_r_all:
                source = "reddit-r-all";
                break;
            case R.id.reuters:
                source = "reuters";
                break;
            case R.id.rt:
                source = "rt";
                break;
            case R.id.rte:
                source = "rte";
                break;
            case R.id.rtl_nieuws:
                source = "rtl-nieuws";
                break;
            case R.id.sabq:
                source = "sabq";
                break;
            case R.id.spiegel_online:
                source = "spiegel-online";
                break;
            case R.id.svenska_dagbladet:
                source = "svenska-dagbladet";
                break;
            case R.id.t3n:
                source = "t3n";
                break;
            case R.id.talk_sport:
                source = "talksport";
                break;
            case R.id.tech_crunch:
                source = "techcrunch";
                break;
            case R.id.tech_crunch_cn:
                source = "techcrunch-cn";
                break;
            case R.id.tech_radar:
                source = "techradar";
                break;
            case R.id.the_economist:
                source = "the-economist";
                break;
            case R.id.the_globe_and_mail:
                source = "the-globe-and-mail";
                break;
            case R.id.the_guardian_au:
                source = "the-guardian-au";
                break;
            case R.id.the_guardian_uk:
                source = "the-guardian-uk";
                break;
            case R.id.the_hill:
                source = "the-hill";
                break;
            case R.id.the_hindu:
                source = "the-hindu";
                break;
            case R.id.the_huffington_post:
                source = "the-huffington-post";
                break;
            case R.id.the_irish_times:
                source = "the-irish-times";
                break;
            case R.id.the_lad_bible:
                source = "the-lad-bible";
                break;
            case R.id.the_new_york_times:
                source = "the-new-york-times";
                break;
            case R.id.the_next_web:
                source = "the-next-web";
                break;
            case R.id.the_sport_bible:
                source = "the-sport-bible";
                break;
            case R.id.the_telegraph:
                source = "the-telegraph";
                break;
            case R.id.the_times_of_india:
                source = "the-times-of-india";
                break;
            case R.id.the_verge:
                source = "the-verge";
                break;
            case R.id.the_wall_street_journal:
                source = "the-wall-street-journal";
                break;
            case R.id.the_washington_post:
                source = "the-washington-post";
                break;
            case R.id.time:
                source = "time";
                break;
            case R.id.usa_today:
                source = "usa-today";
                break;
            case R.id.vice_news:
                source = "vice-news";
                break;
            case R.id.wired:
                source = "wired";
                break;
            case R.id.wired_de:
                source = "wired-de";
                break;
            case R.id.wirtschafts_woche:
                source = "wirtschafts-woche";
                break;
            case R.id.xinhua_net:
                source = "xinhua-net";
                break;
            case R.id.ynet:
                source = "ynet";
                break;
        }
        // The drawer closes before the request so the list and progress bar are visible while it
        // runs.
        drawer.closeDrawer(GravityCompat.START);
        String url = "https://newsapi.org/v2/" + typeString + "?sources=" + source + "&apikey=" + getString(R.string.api_key);
        presenter.getNews(url);
        // The bar is shown once the URL has been handed to the presenter; onResultNews and
        // onErrorNews hide it again.
        bar.setVisibility(View.VISIBLE);
        // Always returns true; the navigation lambda ignores this value and returns its own true.
        return true;
    }

    @Override
    public void onResultNews(List<Article> articles) {
        bar.setVisibility(View.GONE);
        // The parameter shadows the field, hence this.articles; an empty result leaves an empty
        // list, and notifyDataSetChanged redraws every row because the whole content has changed.
        this.articles.clear();
        this.articles.addAll(articles);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorNews(String message) {
        // Articles already listed stay on screen; only the bar is hidden and the message is shown
        // as a short toast.
        bar.setVisibility(View.GONE);
        Toast.makeText(NewsActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
