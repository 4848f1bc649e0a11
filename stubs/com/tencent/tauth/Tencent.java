// Stand-in for the QQ open SDK (com.tencent.tauth, not served here): only the privacy consent switch the app sets;
// no QQ sign-in or share is offered through it.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    private Tencent() {
    }

    /** Records that the user agreed to the privacy policy, which the QQ SDK requires before it starts. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
