package com.obsavia.headlines.models;

/**
 * One news article, with the field names that the news API uses.
 */
public class Article {

    /**
     * Gson fills these by field name, so renaming one stops it from being parsed.
     */
    private String title;
    private String description;
    private String url;

    public Article(String title, String description, String url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
