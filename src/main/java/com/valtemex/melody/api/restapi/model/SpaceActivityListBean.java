/*
 * Wraps SpaceActivity entries in a single field named list.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class SpaceActivityListBean {

    public List<SpaceActivity> list;
}
