/*
 * Mutable holder pairing a text with its vertical position and speed.
 */
package app.marquee

class MarqueeText(var text: String, var verticalPos: Int, var speed: Int)
