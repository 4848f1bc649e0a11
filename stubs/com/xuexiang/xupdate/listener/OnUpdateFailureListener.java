// Stand-in for XUpdate (com.xuexiang.xupdate, the app's fork, not served here): told when an update check ends
// without an update.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
