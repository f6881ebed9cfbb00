/*
 * Holds one scanned lead's first name, last name, position, company and email as plain fields,
 * each with a getter and a setter. Nothing is checked or derived, so any field stays null until
 * its setter is called.
 */
package com.norralix.aiww2017.model;

/**
 * A lead saved by the lead scanner, from the scanner table.
 */
public class ScanAttendee {

    private String name;
    private String last_name;
    private String position;
    private String company;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
