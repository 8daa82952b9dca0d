/*
 * Ten-god info for the chart's stems and branches, keyed by position label.
 */
package com.example.mansecalendar

data class SipsinResult(
    val cheongan: Map<String, SipsinInfo>,
    val jiji: Map<String, SipsinInfo>
)
