/*
 * Report data: description, an Int reasons list, target and space ids, a type, and an attachments
 * list that may be null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ReportUserBody(
    val description: String,
    val reasons: List<Int>,
    val targetId: Long,
    val spaceId: Long,
    val type: Int,
    val attachments: List<ReportAttachment>?
)
