/*
 * Looks up a string resource through the application instance's Resources and formats it with
 * formatArgs, so callers need no Context of their own.
 */
package com.valtemex.melody.utils.log;

import com.valtemex.melody.MainApplication;

import androidx.annotation.StringRes;

public class StringManifest {

    public static String toXmlString(@StringRes int resId,Object... formatArgs) {
        return MainApplication.getApplicationInstance().getResources().getString(resId,formatArgs);
    }
}
