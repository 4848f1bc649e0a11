/*
 * Holds a list of post background cards.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class PostBgList {

    public List<PostBgCardBean> list;
}
