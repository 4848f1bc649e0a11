// Stand-in for the LoggingInterceptor library (com.ihsanbal.logging, not served on Maven Central):
// the level of detail that LoggingInterceptor writes.
package com.ihsanbal.logging;

public enum Level {
    /** The request line and the response status with its time. */
    BASIC
}
