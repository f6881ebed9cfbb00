/*
 * Groups a sponsor's name, description, sort value, logo, and web, social and contact strings as
 * private String fields of a single object.
 */
package com.norralix.aiww2017.model;

public class Sponsor {
    private String name;
    private String description;
    private String sort;
    private String logo;
    private String twitter;
    private String facebook;
    private String instagram;
    private String youtube;
    private String linkedin;
    private String soundcloud;
    private String google_plus;
    private String behance;
    private String web;
    private String phone;
    private String mail;
}
