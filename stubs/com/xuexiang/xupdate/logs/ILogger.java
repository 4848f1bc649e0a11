// Stand-in for XUpdate (com.xuexiang.xupdate, the app's fork, not served here): where the library writes its log.
package com.xuexiang.xupdate.logs;

public interface ILogger {
    void log(int priority, String tag, String message, Throwable t);
}
