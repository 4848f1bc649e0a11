/*
 * Payment history records, with a pageInfo string carried alongside the list.
 */
package com.valtemex.melody.api.restapi.model.ai;

import java.util.List;

public class PayHisListBean {

    public List<PayHisBean> list;
    public String pageInfo;
}
