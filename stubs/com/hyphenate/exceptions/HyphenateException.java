// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.exceptions): the checked error of SDK calls, such as
// reading a message attribute that is not there.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
