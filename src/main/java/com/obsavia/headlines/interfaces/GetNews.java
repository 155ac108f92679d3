package com.obsavia.headlines.interfaces;

import com.obsavia.headlines.models.News;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Retrofit call of the news API; the caller builds the whole request URL.
 */
public interface GetNews {

    /**
     * An absolute url replaces the base URL; a relative one resolves against it.
     */
    @GET
    Call<News> newsForUser(@Url String url);
}
