package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * One page of users found for a keyword.
 */
public class SearchBean {
    public List<UserSearchBean> users;
}
