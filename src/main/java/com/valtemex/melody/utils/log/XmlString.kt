package com.valtemex.melody.utils.log

/**
 * The string resource this id names, formatted with formatArgs (StringManifest.toXmlString).
 */
fun Int.toXmlString(vararg formatArgs: Any?): String = StringManifest.toXmlString(this, *formatArgs)
