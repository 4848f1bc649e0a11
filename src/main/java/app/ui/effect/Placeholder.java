/*
 * Empty class with no fields, constructors or methods declared.
 */
package app.ui.effect;

public class Placeholder {
}
