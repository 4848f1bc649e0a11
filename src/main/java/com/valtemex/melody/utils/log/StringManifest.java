package com.valtemex.melody.utils.log;

import com.valtemex.melody.MainApplication;

import d.b.a1;

public class StringManifest {

    /**
     * This uses application resources, so it needs no Activity. formatArgs fill the string's
     * placeholders.
     */
    public static String toXmlString(@a1 int resId,Object... formatArgs) {
        return MainApplication.getApplicationInstance().getResources().getString(resId,formatArgs);
    }
}
