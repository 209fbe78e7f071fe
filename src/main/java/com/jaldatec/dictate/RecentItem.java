/*
 * Holds one text and its date string, fixed after construction, for RecentAdapter to bind into a
 * card.
 */
package com.jaldatec.dictate;

public class RecentItem {
    private String date_and_time;
    private String full_text;

    public RecentItem(String full_text, String date_and_time) {
        this.full_text = full_text;
        this.date_and_time = date_and_time;
    }

    public String get_full_text() {
        return full_text;
    }

    public String get_date_and_time() {
        return date_and_time;
    }
}
