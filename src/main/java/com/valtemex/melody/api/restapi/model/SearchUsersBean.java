package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * Users recommended on the search page.
 */
public class SearchUsersBean {
    public List<UserSearchBean> users;
}
