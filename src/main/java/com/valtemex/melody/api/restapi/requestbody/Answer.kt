/*
 * Request body that pairs a question id with the index of the chosen option.
 */
package com.valtemex.melody.api.restapi.requestbody

data class Answer(val optionIndex: Int, val questionId: Long)
