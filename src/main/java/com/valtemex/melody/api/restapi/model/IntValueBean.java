/*
 * Wraps a single int value from a response.
 */
package com.valtemex.melody.api.restapi.model;

public class IntValueBean {

    public int value;
}
