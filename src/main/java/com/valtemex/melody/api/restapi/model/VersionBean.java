/*
 * Wraps a single int version number.
 */
package com.valtemex.melody.api.restapi.model;

public class VersionBean {
    public int version;
}
