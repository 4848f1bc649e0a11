/*
 * Wraps a single token string in the value field.
 */
package com.valtemex.melody.api.restapi.model;

public class TokenValueBean {
    /**token*/
    public String value;
}
