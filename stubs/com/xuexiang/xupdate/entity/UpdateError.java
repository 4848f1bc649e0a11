// Stand-in for XUpdate (com.xuexiang.xupdate, the app's fork of the update library, not served here): the error
// an update check ends with, such as "no new version".
package com.xuexiang.xupdate.entity;

public class UpdateError extends Throwable {
    /** XUpdate's codes: the check's request failed, no new version, the answer could not be read. */
    public static final int CHECK_NET_REQUEST = 2000;
    public static final int CHECK_NO_NEW_VERSION = 2004;
    public static final int CHECK_PARSE = 2006;

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The message with the error code, e.g. "已经是最新版本啦~(2004)". */
    public String getDetailMsg() {
        return getMessage() + "(" + code + ")";
    }
}
