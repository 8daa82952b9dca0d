/*
 * Finds the two empty branches of the year pillar's ten-entry group and marks which of the four
 * pillars' branches fall among them, returning both as a GongmangResult.
 */
package com.example.mansecalendar

class GongmangAnalyzer {
    fun analyze(saju8: Saju8): GongmangResult {
        val gmJijis = getGongmangJijis(saju8.year.first.toString() + saju8.year.second.toString())
        // An unrecognised year pillar gives an empty list, so every hit is false and pairText is
        // empty.
        val jijis = gmJijis?.let { listOf(it.first, it.second) } ?: emptyList()
        val hits = mapOf(
            "년지" to jijis.contains(saju8.year.second.toString()),
            "월지" to jijis.contains(saju8.month.second.toString()),
            "일지" to jijis.contains(saju8.day.second.toString()),
            "시지" to jijis.contains(saju8.hour.second.toString())
        )
        return GongmangResult(jijis, gmJijis?.let { it.first + it.second } ?: "", hits)
    }

    fun getGongmangJijis(yeonjoo: String): Pair<String, String>? {
        val idx = SajuSchema.GANJI_60.indexOf(yeonjoo)
        if (idx < 0) return null
        // Each 순 spans ten consecutive entries of the sixty-ganji cycle
        return SajuSchema.GONGMANG[SajuSchema.SOON_LIST[idx / 10]]
    }
}
