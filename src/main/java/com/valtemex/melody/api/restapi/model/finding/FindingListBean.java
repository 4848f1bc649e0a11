/*
 * One named finding section holding its list of FindingItemBean entries.
 */
package com.valtemex.melody.api.restapi.model.finding;

import java.util.List;

public class FindingListBean {

    public String name;
    public List<FindingItemBean> items;
}
