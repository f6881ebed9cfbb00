/*
 * Plain holder of one document's fields, filled through setters and read through getters, with no
 * logic of its own.
 */
package com.norralix.aiww2017.model;

/**
 * A downloadable document, from the documents table. session is the agenda session it belongs
 * to and folder its folder, 0 when none.
 */
public class Document {

    /**
     * The id of the document, which the documents table also keys on.
     */
    private int id;
    private String name;
    private String desc;
    private String file;
    private String format;
    /**
     * The int fields default to 0, which the class comment reads as none, so a Document whose
     * setters were never called has no session and no folder.
     */
    private int session;
    private int folder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getFolder() {
        return folder;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }
}
