/*
 * Adds a list of SzoneDetailBean items to the fields inherited from BaseListBean.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class SubscribeSzoneListBean extends BaseListBean {
   public List<SzoneDetailBean> list;
}
