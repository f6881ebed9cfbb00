package com.norralix.aiww2017.model;

import java.io.Serializable;

/**
 * A photo of a gallery, as listed by the server. Serializable so it can be passed in an Intent.
 */
public class Photo implements Serializable {

    /**
     * Every field is an int or String, so serialization needs nothing more; a non-serializable
     * field would break passing a photo in an Intent.
     */
    private int id;
    private int user;
    private String image;
    private String desc;
    /**
     * thumb and image are separate values, each null until set.
     */
    private String thumb;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
