/*
 * Defines file-private names for the two service modes.
 */
package app.api

private const val RELEASE = "RELEASE"

private const val DEBUG = "DEBUG"
