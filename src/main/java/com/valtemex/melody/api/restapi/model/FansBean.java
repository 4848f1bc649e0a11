/*
 * Holds a list of FFBean entries with a total size that defaults to 0.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class FansBean {

    public List<FFBean> fans;
    public int totalSize = 0;
}
