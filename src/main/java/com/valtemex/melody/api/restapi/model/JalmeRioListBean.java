package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class JalmeRioListBean {

    /**
     * Wrapper whose list holds the JalmeRioBean entries of one response.
     */
    public List<JalmeRioBean> list;
}
