package com.obsavia.headlines.models;

import java.util.List;

/**
 * The news API's answer: the articles, or the message of an error answer.
 */
public class News {

    /**
     * Gson leaves fields that are absent from the JSON as null. An error answer carries only
     * message.
     */
    private List<Article> articles;
    private String message;

    public List<Article> getArticles() {
        return articles;
    }

    public String getMessage() {
        return message;
    }
}
