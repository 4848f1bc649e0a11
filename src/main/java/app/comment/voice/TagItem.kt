/*
 * Mutable filter entry holding a name, a numeric type, and a choosed flag that starts false.
 */
package app.comment.voice

class TagItem(name: String, type: Int) {
    var name = name
    var choosed = false
    var type = type
}
