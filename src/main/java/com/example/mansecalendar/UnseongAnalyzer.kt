/*
 * Finds the twelve-stage of each of the four branches against the day stem, from
 * SajuSchema.UNSEONG_12. A stage is null when the stem or branch is missing from the table.
 */
package com.example.mansecalendar

class UnseongAnalyzer {

    /**
     * 12운성: each branch against the day stem, from SajuSchema.UNSEONG_12.
     */
    fun analyze(saju8: Saju8): UnseongResult {
        val table = SajuSchema.UNSEONG_12[saju8.day.first.toString()]
        fun stage(ji: Char) = UnseongInfo(table?.get(ji.toString()))
        return UnseongResult(mapOf(
            "년지" to stage(saju8.year.second),
            "월지" to stage(saju8.month.second),
            "일지" to stage(saju8.day.second),
            "시지" to stage(saju8.hour.second)
        ))
    }
}
