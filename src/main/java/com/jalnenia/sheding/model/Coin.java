/*
 * Plain holder for an id and a count, both kept as strings exactly as they are set, with no
 * parsing or validation.
 */
package com.jalnenia.sheding.model;

public class Coin {
    private String id;
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
