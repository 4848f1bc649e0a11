/*
 * Holds a single remaining-count value.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 剩余
 */
public class RemainedNumberBean {
    public int value;
}
