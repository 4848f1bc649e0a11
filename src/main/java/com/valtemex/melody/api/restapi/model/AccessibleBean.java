/*
 * Wraps a single boolean result.
 */
package com.valtemex.melody.api.restapi.model;

public class AccessibleBean {

    public boolean result;
}
