/*
 * Wraps a list of nickname strings.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class NickNameListBean {

    /**
     * list : 123nadsf, koasnf
     */

    public List<String> list;
}
