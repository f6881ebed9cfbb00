/*
 * Contract shared by the table accessors: read all rows, insert one entity, delete all rows.
 */
package com.norralix.aiww2017.dao;

import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public interface GenericDAO<T> {

    public ArrayList<T> select (EventDatabase db);
    public boolean insert (T t, EventDatabase db);
    public boolean delete (EventDatabase db);

}
