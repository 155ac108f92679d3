/*
 * Requests a full news API URL through Retrofit asynchronously and reports each outcome to its
 * GetNewsView. Success means a parsed body that carries an articles list. Any other answer becomes
 * an error text, taken from the error body's message or else from the HTTP code. Network and
 * conversion failures report the throwable's message.
 */
package com.obsavia.headlines.presenter;

import com.obsavia.headlines.interfaces.GetNews;
import com.obsavia.headlines.models.News;
import com.obsavia.headlines.view.GetNewsView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches a news API URL and hands the articles, or an error message, to the view.
 */
public class GetNewsPresenter {

    private final GetNewsView view;
    /**
     * An absolute url passed to getNews replaces this base; a relative one is resolved against it.
     */
    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://newsapi.org/v2/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public GetNewsPresenter(GetNewsView view) {
        this.view = view;
    }

    public void getNews(String url) {
        // A new service proxy is built on every call. On Android, Retrofit delivers these
        // callbacks on the main thread, so the view can update widgets directly.
        retrofit.create(GetNews.class).newsForUser(url).enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                News news = response.body();
                if (news != null && news.getArticles() != null) {
                    view.onResultNews(news.getArticles());
                } else {
                    view.onErrorNews(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<News> call, Throwable throwable) {
                view.onErrorNews(throwable.getMessage());
            }
        });
    }

    /** The message of the news API's error answer, else the HTTP status. */
    private static String errorMessage(Response<News> response) {
        if (response.errorBody() != null) {
            try {
                // The error body is parsed with the same News model because an error answer
                // carries a message field. A malformed body falls through to the status code.
                News error = new Gson().fromJson(response.errorBody().charStream(), News.class);
                if (error != null && error.getMessage() != null) {
                    return error.getMessage();
                }
            } catch (JsonParseException ignored) {
            }
        }
        // For example, a 500 answer with no readable message gives "Error 500".
        return "Error " + response.code();
    }
}
