/*
 * Wraps a list of space detail entries for the user's own spaces.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 *  我的私人空间
 */
public class PersonalRoomsBean {
    public List<SzoneDetailBean> list;
}
