/*
 * Names the two dialog styles: a plain text dialog and a two-button dialog.
 */
package app.dialog2

enum class DialogStyle {
    TEXT,
    TWO_BUTTON
}
