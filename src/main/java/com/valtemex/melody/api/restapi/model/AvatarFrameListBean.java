/*
 * Holds a list of avatar frames.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class AvatarFrameListBean {

    public List<AvatarFrameBean> list;
}
