/*
 * Shows the articles from DatabaseHelper.getArticles under the title Saved Article, with a banner
 * ad. onCreate loads that list once, passes it to a SavedAdapter and installs one OnClickListener.
 * Its callbacks open a row's URL in a Custom Tab, share it through a chooser, or, from the save
 * button, delete it through deleteArticle and remove the row through the adapter. Every callback
 * looks up the articles field by adapter position. The AdView from initAds is released in
 * onDestroy.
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

public class SavedActivity extends AppCompatActivity {
    AdView adView;
    SavedAdapter adapter;
    /**
     * Filled once in onCreate; the callbacks read it by adapter position, so it must stay in
     * display order.
     */
    List<Article> articles;
    DatabaseHelper helper;

    @Override
    protected void onDestroy() {
        // adView is still null if onCreate stopped before initAds; the guard avoids a
        // NullPointerException.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Must follow setContentView, because the banner container is found only in the inflated
     * layout.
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
        setContentView(R.layout.activity_saved);
        // getSupportActionBar returns null when the theme gives no action bar, and this call would
        // then throw.
        getSupportActionBar().setTitle("Saved Article");
        helper = new DatabaseHelper(this);
        initAds();
        articles = helper.getArticles();
        // The placeholder text is set only when nothing is saved at creation time.
        if(articles.size() == 0) {
            TextView textView = findViewById(R.id.no_article);
            textView.setText("No Saved Article");
        }
        adapter = new SavedAdapter(articles);
        adapter.setListener(new OnClickListener() {
            @Override
            public void onClickListener(int position) {
                Article article = articles.get(position);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setExitAnimations(SavedActivity.this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SavedActivity.this, Uri.parse(article.getUrl()));
            }

            @Override
            public void onClickShareListener(int position) {
                shareArticle(position);
            }

            @Override
            public void onClickSaveListener(int position) {
                // The save button acts as delete on this screen; only a positive result removes
                // the row, and otherwise the error toast is shown and the row is kept.
                long status = helper.deleteArticle(articles.get(position));
                if (status > 0) {
                    Toast.makeText(SavedActivity.this, "Article Deleted", Toast.LENGTH_SHORT).show();
                    adapter.deleteItem(position);
                } else {
                    Toast.makeText(SavedActivity.this, "Cannot Delete, Error", Toast.LENGTH_SHORT).show();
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
        // Builds the same text as the other screens: the heading, title, description, a "Link:"
        // line and a store link from the package name.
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
