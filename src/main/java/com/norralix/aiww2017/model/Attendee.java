/*
 * Holds one attendee's profile as a plain Serializable bean, with String fields for name, company,
 * links and notes and int fields for event, role, flags and counters. Public constants name the
 * SQLite tables and columns that match these fields, so storage code can build queries and
 * ContentValues from one place. The class has no logic: each accessor reads or writes one field
 * directly, with no checks.
 */
package com.norralix.aiww2017.model;

import java.io.Serializable;

/**
 * Java serialization writes every instance field but not the static constants. Every field here is
 * an int or a String, so instances serialize without extra code.
 */
public class Attendee implements Serializable {
    /**
     * These are primitive ints, so a field that is never set reads as 0, not as missing.
     */
    private int id, event,role, perms_leads,deactivated,isOrganizer,sponsor_category;
    /**
     * String fields stay null until set, so callers must handle null for any link or text the data
     * did not supply.
     */
    private String name, position,apellido, company, img, description, web, linkedin, twitter, facebook, behance, youtube,
            contactmail, qr_public, instagram,subroles,soundCloud, note;
    /**
     * Names of the two tables tied to this model; the class itself does not say which columns each
     * table uses.
     */
    public static final String TABLE_NAME = "Attendee";
    public static final String TABLE_NAME_MESSAGES = "Attendee_messages";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_IMG = "img";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_ROLE = "role";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LINKEDIN = "linkedin";
    public static final String COLUMN_TWITTER = "twitter";
    public static final String COLUMN_FACEBOOK = "facebook";
    public static final String COLUMN_BEHANCE = "behance";
    public static final String COLUMN_YOUTUBE = "youtube";
    public static final String COLUMN_CONTACTMAIL = "contactmail";
    public static final String COLUMN_QR_PUBLIC = "qr_public";
    /**
     * These is_ columns match the isVip, isSpeaker, isExhibitor, isSponsor, isFavorite and
     * isOrganizer fields. Their accessors drop the is prefix (getVip, setSponsor and so on),
     * except getIsOrganizer and setIsOrganizer.
     */
    public static final String COLUMN_IS_VIP = "is_vip";
    public static final String COLUMN_IS_SPEAKER = "is_speaker";
    public static final String COLUMN_IS_EXHIBITOR = "is_exhibitor";
    public static final String COLUMN_IS_SPONSOR = "is_sponsor";
    public static final String COLUMN_IS_FAVORITE = "is_favorite";
    public static final String COLUMN_IS_ORGANIZER = "is_organizer";
    public static final String COLUMN_INSTAGRAM = "instagram";
    /**
     * The constant is named with IS_ but the column and the field are both perms_leads.
     */
    public static final String COLUMN_IS_PERMS_LEADS = "perms_leads";
    public static final String COLUMN_SUBROLES = "subroles";
    public static final String COLUMN_DEACTIVATED = "deactivated";
    /**
     * The column name orderTime differs from the field name order, so mapping code must go through
     * this constant and not the field name.
     */
    public static final String COLUMN_ORDER = "orderTime";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_NO_READ = "noRead";
    public static final String COLUMN_APELLIDO = "apellido";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_SPONSOR_CATEGORY = "sponsor_category";
    /**
     * The column is spelled all lowercase, while the field and its accessors use soundCloud.
     */
    public static final String COLUMN_SOUNDCLOUD = "soundcloud";


    /**
     * The organizer flag is an int, like the other flags, and keeps the is prefix in its accessor
     * name.
     */
    public int getIsOrganizer() {
        return isOrganizer;
    }

    public void setIsOrganizer(int isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    public int getSponsor_category() {
        return sponsor_category;
    }

    public void setSponsor_category(int sponsor_category) {
        this.sponsor_category = sponsor_category;
    }

    /**
     * These fields are declared partway through the class, but they are ordinary instance fields:
     * they default to 0 and are serialized like the rest.
     */
    private int order,noRead, score;

    /**
     * The flags are stored as ints, and the setters store any value they are given without
     * limiting it to a range.
     */
    private int isSponsor, isFavorite, isSpeaker, isExhibitor, isVip;



    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSubroles() {
        return subroles;
    }

    public void setSubroles(String subroles) {
        this.subroles = subroles;
    }

    public int getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(int deactivated) {
        this.deactivated = deactivated;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSoundCloud() {
        return soundCloud;
    }

    public void setSoundCloud(String soundCloud) {
        this.soundCloud = soundCloud;
    }

    public int getId() {
        return id;
    }

    public int getEvent() {
        return event;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getCompany() {
        return company;
    }

    public String getImg() {
        return img;
    }

    public int getRole() {
        return role;
    }

    public String getDescription() {
        return description;
    }

    public String getWeb() {
        return web;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getBehance() {
        return behance;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getContactmail() {
        return contactmail;
    }

    public String getInstagram() {
        return instagram;
    }

    /**
     * Returns the isVip field, which COLUMN_IS_VIP names in the table.
     */
    public int getVip() {
        return isVip;
    }

    public int getSponsor() {
        return isSponsor;
    }

    public int getSpeaker() {
        return isSpeaker;
    }

    public int getExhibitor() {
        return isExhibitor;
    }

    public int getFavorite() {
        return isFavorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setBehance(String behance) {
        this.behance = behance;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setContactmail(String contactmail) {
        this.contactmail = contactmail;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    /**
     * Stores the value in isVip; as with the other flag setters, there is no check.
     */
    public void setVip(int isVip) {
        this.isVip = isVip;
    }

    public void setSponsor(int isSponsor) {
        this.isSponsor = isSponsor;
    }

    public void setSpeaker(int isSpeaker) {
        this.isSpeaker = isSpeaker;
    }

    public void setExhibitor(int isExhibitor) {
        this.isExhibitor = isExhibitor;
    }

    public void setFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getPerms_leads() {
        return perms_leads;
    }

    public void setPerms_leads(int perms_leads) {
        this.perms_leads = perms_leads;
    }

    /**
     * qr_public is kept as a String, matching COLUMN_QR_PUBLIC.
     */
    public String getQr_public() {
        return qr_public;
    }

    public void setQr_public(String qr_public) {
        this.qr_public = qr_public;
    }

}
