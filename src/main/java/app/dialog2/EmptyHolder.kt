/*
 * Declares an empty class with no members, state or behavior.
 */
package app.dialog2

class EmptyHolder
