/*
 * Holds an id and name pair, built from a type and a title.
 */
package com.valtemex.melody.api.restapi.model;

public class ScopeItemBean {
    public int id;
    public String name;

    public ScopeItemBean(int type, String title) {
        this.id = type;
        this.name = title;
    }
}
