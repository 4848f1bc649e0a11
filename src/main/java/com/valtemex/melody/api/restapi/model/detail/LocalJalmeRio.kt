/*
 * Keeps one shared list of five built-in styles, each pairing style code 1 to 5 with a static and
 * an animated mipmap resource.
 */
package com.valtemex.melody.api.restapi.model.detail

import com.valtemex.melody.R

object LocalJalmeRio {
    /**
     * Filled in ascending code order, so a style's list index is its code minus one, for example
     * style 3 at index 2.
     */
    val localStyles = ArrayList<JalmeRioBean>().apply {
        //1-good  2-hug  3-clap  4-plusone   5-cheer
        //                    static                          animated
        add(JalmeRioBean(1, R.mipmap.ic_gi_1, R.mipmap.good_1_animated))
        add(JalmeRioBean(2, R.mipmap.ic_gi_2, R.mipmap.hug_2_animated))
        add(JalmeRioBean(3, R.mipmap.ic_gi_3, R.mipmap.clap_3_animated))
        add(JalmeRioBean(4, R.mipmap.ic_gi_4, R.mipmap.plusone_4_animated))
        add(JalmeRioBean(5, R.mipmap.ic_gi_5, R.mipmap.cheer_5_animated))
    }
}
