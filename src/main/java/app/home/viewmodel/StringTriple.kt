/*
 * Mutable holder for three strings that callers set and read freely.
 */
package app.home.viewmodel

class StringTriple {
    var first = ""
    var second = ""
    var third = ""
}
