/*
 * Plain mutable holder for one choosable entry's text, count, flags, index and limit.
 */
package app.statistics.detail

class TypeChooseState {
    var name: String? = null
    var description: String? = null
    var count: Int = 0
    var enabled = false
    var selected = false
    var index: Int = 0
    var limit: Int = 0
}
