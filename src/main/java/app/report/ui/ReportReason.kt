package app.report.ui

/**
 * One reason on the report page: the text shown and the code sent to the server. selected says the
 * user has ticked it.
 */
class ReportReason(
    val reason: String,
    val code: Int
) {
    var selected: Boolean = false
}
