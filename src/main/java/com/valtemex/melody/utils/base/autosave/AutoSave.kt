/*
 * Marks fields for AutoSaveHelper; transformToJson stores them as JSON strings.
 */
package com.valtemex.melody.utils.base.autosave

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoSave(val transformToJson: Boolean = false)
