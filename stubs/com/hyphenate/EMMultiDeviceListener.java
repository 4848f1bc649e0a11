// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate): events made by the same account on other devices.
// There are no other devices here, so these are never raised.
package com.hyphenate;

import java.util.List;

public interface EMMultiDeviceListener {
    void onContactEvent(int event, String target, String ext);

    void onGroupEvent(int event, String target, List<String> usernames);
}
