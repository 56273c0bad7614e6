package com.telvodor.android.model;

/**
 * A reward message (title and image) with its level, built by Api.RewardTypeAdapter.
 */
public class Reward {
    private String title;
    private String imageUrl;
    private int level;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
}
