package com.norralix.aiww2017.model;

import java.io.Serializable;

/**
 * A social network of the event: its address, icon (drawable resource id) and name.
 * Serializable so it can be passed in an Intent.
 */
public class SocialNetwork implements Serializable {

    private String url;
    private int icon;
    private String name;

    /**
     * Fields are fixed at construction; icon is a drawable resource id and only means something
     * within this build of the app.
     */
    public SocialNetwork(String url, int icon, String name) {
        this.url = url;
        this.icon = icon;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
