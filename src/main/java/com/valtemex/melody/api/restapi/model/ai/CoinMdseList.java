/*
 * Wrapper holding the list of coin merchandise entries.
 */
package com.valtemex.melody.api.restapi.model.ai;

import java.util.List;

public class CoinMdseList {

    public List<CoinMdseBean> list;
}
