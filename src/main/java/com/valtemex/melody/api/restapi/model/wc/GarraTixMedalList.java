/*
 * List response that carries MedalInfo entries in list, on top of BaseListBean's fields.
 */
package com.valtemex.melody.api.restapi.model.wc;

import com.valtemex.melody.api.restapi.model.BaseListBean;

import java.util.List;

public class GarraTixMedalList extends BaseListBean {
    public List<MedalInfo>   list;

}
