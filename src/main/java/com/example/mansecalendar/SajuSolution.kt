/*
 * Turns the four pillar strings into analysis results, mostly by building a Saju8 and handing it
 * to one of the analyzer or counter instances held as fields. buildYongsinGisin depends on a
 * SipsinResult produced by buildSipsinLayout, which the caller must pass in. The twelve-sinsal
 * layout is computed inline from SajuSchema tables instead of through an analyzer.
 */
package com.example.mansecalendar

class SajuSolution {
    private val analyzer = SipsinAnalyzer()
    private val counter = SipsinCounter()
    private val unseongAnalyzer = UnseongAnalyzer()
    private val oheangCounter = OheangCounter()
    private val yongsinGisinAnalyzer = YongsinGisinAnalyzer()
    private val gongmangAnalyzer = GongmangAnalyzer()

    fun buildSipsinLayout(yeonjoo: String, woljoo: String, iljoo: String, sijoo: String): SipsinResult {
        val saju8 = Saju8.from(yeonjoo, woljoo, iljoo, sijoo)
        return analyzer.analyze(saju8)
    }

    fun countSipsin(sipsinResult: SipsinResult): Map<String, Int> {
        return counter.count(sipsinResult)
    }

    fun buildUnseongLayout(yeonjoo: String, woljoo: String, iljoo: String, sijoo: String): UnseongResult {
        val saju8 = Saju8.from(yeonjoo, woljoo, iljoo, sijoo)
        return unseongAnalyzer.analyze(saju8)
    }

    fun countOheang(yeonjoo: String, woljoo: String, iljoo: String, sijoo: String): Map<String, Int> {
        val saju8 = Saju8.from(yeonjoo, woljoo, iljoo, sijoo)
        return oheangCounter.count(saju8)
    }

    fun buildYongsinGisin(iljoo: String, sipsinResult: SipsinResult): YongsinGisinResult {
        // The day stem is the first character of iljoo, which must be non-empty. The sipsin count
        // is recomputed here, so callers pass the SipsinResult rather than a count.
        val ilgan = iljoo[0]
        val sipsinCount = counter.count(sipsinResult)
        return yongsinGisinAnalyzer.analyze(ilgan, sipsinCount)
    }

    fun build12SinsalLayout(yeonjoo: String, woljoo: String, iljoo: String, sijoo: String): Map<String, String> {
        // The year branch, the second character of yeonjoo, picks a samhap group. That group picks
        // the sinsal table, and each pillar's branch is then looked up in the table.
        val yeonji = yeonjoo[1].toString()
        // If the year branch or its samhap has no table entry, all four positions get "-".
        val samhap = SajuSchema.YEONJI_TO_SAMHAP[yeonji] ?: return mapOf(
            "년지" to "-",
            "월지" to "-",
            "일지" to "-",
            "시지" to "-"
        )
        val sinsalMap = SajuSchema.SINSAL_12[samhap] ?: return mapOf(
            "년지" to "-",
            "월지" to "-",
            "일지" to "-",
            "시지" to "-"
        )
        // Here only a branch missing from sinsalMap becomes "-", and the other positions still
        // resolve. Every pillar string needs at least two characters or the indexing throws.
        return mapOf(
            "년지" to (sinsalMap[yeonjoo[1].toString()] ?: "-"),
            "월지" to (sinsalMap[woljoo[1].toString()] ?: "-"),
            "일지" to (sinsalMap[iljoo[1].toString()] ?: "-"),
            "시지" to (sinsalMap[sijoo[1].toString()] ?: "-")
        )
    }

    fun buildGongmang(yeonjoo: String, woljoo: String, iljoo: String, sijoo: String): GongmangResult {
        val saju8 = Saju8.from(yeonjoo, woljoo, iljoo, sijoo)
        return gongmangAnalyzer.analyze(saju8)
    }

}
