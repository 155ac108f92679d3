/*
 * Callback for delivering a list of news articles or an error message.
 */
package com.obsavia.headlines.view;

import com.obsavia.headlines.models.Article;

import java.util.List;

public interface GetNewsView {

    void onResultNews(List<Article> list);
    void onErrorNews(String message);
}
