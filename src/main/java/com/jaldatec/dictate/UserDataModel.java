/*
 * Serializable record of one saved text, holding its full text, a starting index, a date-time
 * string, an ID and a name, all set by the constructor.
 */
package com.jaldatec.dictate;

import java.io.Serializable;

public class UserDataModel implements Serializable {
    public int ID, startingIndex;
    public String date_time, full_text, name;

    public UserDataModel(String full_text, int startingIndex, String date_time, int ID, String name) {
        this.startingIndex = startingIndex;
        this.ID = ID;
        this.date_time = date_time;
        this.full_text = full_text;
        this.name = name;
    }
}
