/*
 * Holds a single process-wide mutable counter that starts at zero.
 */
package com.valtemex.melody.utils.tracking

object LoginTrackingNum {

    var recordingTimeNumber = 0

}
