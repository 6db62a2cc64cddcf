/*
 * Lists the two ranked battle formats, each with a lowercase string id.
 */
package com.ixbenia.ranked.battle;

public enum RankedFormat {
    SINGLES("singles"),
    DOUBLES("doubles");

    private final String id;

    RankedFormat(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
