/*
 * Wraps a list of UserSpaceBlockBean entries in the blocks field.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class UserSpaceBlockListBean {

    public List<UserSpaceBlockBean> blocks;
}
