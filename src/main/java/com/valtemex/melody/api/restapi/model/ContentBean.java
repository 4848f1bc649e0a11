/*
 * Holds a list of strings.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class ContentBean {
    public List<String> list;
}
