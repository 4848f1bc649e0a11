/*
 * Wraps a single jsFunction string.
 */
package com.valtemex.melody.api.restapi.model;

public class WebVersionBean {
    public String jsFunction;
}
