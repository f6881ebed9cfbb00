package com.norralix.aiww2017.model;

/**
 * A survey of the event, from the surveys table. uri is the address of the survey page.
 */
public class Survey {

    private int id;
    private String name;
    private String desc;
    private String uri;
    /**
     * sort is a String, so ordering by it is textual: "10" comes before "9".
     */
    private String sort;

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
