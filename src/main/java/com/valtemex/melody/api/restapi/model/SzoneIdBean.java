/*
 * Wraps a single space id in the value field.
 */
package com.valtemex.melody.api.restapi.model;

public class SzoneIdBean {
    /**空间id*/
    public long value;
}
