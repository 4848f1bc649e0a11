/*
 * Wrapper holding the list of finding sections, each a FindingListBean.
 */
package com.valtemex.melody.api.restapi.model.finding;

import java.util.List;

public class FindList {

    public List<FindingListBean> list;
}
