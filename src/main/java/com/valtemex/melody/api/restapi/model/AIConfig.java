/*
 * Holds a hint text and a scheme string.
 */
package com.valtemex.melody.api.restapi.model;

public class AIConfig {
    public String hint;
    public String scheme;
}
