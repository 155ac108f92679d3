/*
 * Shows the articles from DatabaseHelper.getMyArticles under the title History, with a banner ad.
 * onCreate loads that list once, passes it to a SavedAdapter and installs one OnClickListener. Its
 * three callbacks open a row's URL in a Custom Tab, share the row through a chooser, or ask the
 * helper to delete the row and, on success, remove it through the adapter. Every callback looks up
 * the articles field by the adapter position it receives. The AdView created in initAds is
 * released in onDestroy.
 */
package com.obsavia.headlines.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsavia.headlines.R;
import com.obsavia.headlines.adapters.SavedAdapter;
import com.obsavia.headlines.helper.DatabaseHelper;
import com.obsavia.headlines.interfaces.OnClickListener;
import com.obsavia.headlines.models.Article;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

public class MyArticles extends AppCompatActivity {
    AdView adView;
    /**
     * Loaded once in onCreate and never reloaded; the click callbacks read it by adapter position,
     * so its order must match the rows on screen.
     */
    List<Article> articles;
    SavedAdapter adapter;
    DatabaseHelper helper;

    @Override
    protected void onDestroy() {
        // adView is still null if onCreate stopped before initAds, so this guard avoids a
        // NullPointerException; the ad is released before super.onDestroy runs.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Must run after setContentView, because findViewById(R.id.banner) only finds the container in
     * the inflated layout, and a null container would throw on addView.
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
        setContentView(R.layout.activity_my_articles);
        // getSupportActionBar returns null when the theme gives no action bar, and this call would
        // then throw.
        getSupportActionBar().setTitle("History");
        helper = new DatabaseHelper(this);
        initAds();
        articles = helper.getMyArticles();
        // The placeholder text is set only when the list is empty at creation; later deletions do
        // not update it.
        if(articles.size() == 0) {
            TextView textView = findViewById(R.id.no_article);
            textView.setText("You have read no Article");
        }
        adapter = new SavedAdapter(articles);
        adapter.setListener(new OnClickListener() {
            @Override
            public void onClickListener(int position) {
                Article article = articles.get(position);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setExitAnimations(MyArticles.this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(MyArticles.this, Uri.parse(article.getUrl()));
            }

            @Override
            public void onClickShareListener(int position) {
                shareArticle(position);
            }

            @Override
            public void onClickSaveListener(int position) {
                // The long returned by deleteMyArticle counts as success only when positive; zero
                // or a negative value keeps the row and shows the error toast.
                long status = helper.deleteMyArticle(articles.get(position));
                if (status > 0) {
                    Toast.makeText(MyArticles.this, "Article Deleted", Toast.LENGTH_SHORT).show();
                    adapter.deleteItem(position);
                } else {
                    Toast.makeText(MyArticles.this, "Cannot Delete, Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void shareArticle(int position) {
        Article article = articles.get(position);
        // The shared text is the heading, the title, a blank line, the description, "Link:" with
        // the URL, then a store link built from this app's package name; a null field is joined in
        // as the word null.
        String text = "News Headline\n" + article.getTitle() + "\n\n" +
                article.getDescription() + "\n" + "Link: " + article.getUrl() + "\n\nDownload the News Headlines app for more news and articles:\n"
                + "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));

    }
}
