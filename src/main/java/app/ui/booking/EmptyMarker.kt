/*
 * Declares EmptyMarker, a class with no members, state or behavior.
 */
package app.ui.booking

class EmptyMarker {

}
