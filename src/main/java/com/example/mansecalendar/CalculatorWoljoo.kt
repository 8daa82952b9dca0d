/*
 * Works out the month pillar, and on some paths the year pillar, as Korean stem-branch strings.
 * Every path starts from the first stem of a year pillar. OHODUN turns that stem into the stem
 * index of the 인 month. From there the code either adds a month count modulo 10 or walks the
 * 60-pair cycle by a term offset in calcWoljoo. Only getWoljooFromSolarDate reads actual
 * solar-term times, taken from a LunarIntervalAnalyzer.
 */
package com.example.mansecalendar

class CalculatorWoljoo {
    private val CHEONGAN = listOf("갑", "을", "병", "정", "무", "기", "경", "신", "임", "계")
    private val WOLJOO_JIJI = listOf("인", "묘", "진", "사", "오", "미", "신", "유", "술", "해", "자", "축")
    /**
     * Maps a year stem to the CHEONGAN index of the stem of that year's 인 month; for example 갑
     * gives 2, so a 갑 year's first month is 병인.
     */
    private val OHODUN = mapOf('갑' to 2, '기' to 2, '을' to 4, '경' to 4, '병' to 6, '신' to 6, '정' to 8, '임' to 8, '무' to 0, '계' to 0)
    /**
     * Maps a solar month to a WOLJOO_JIJI index: January gives 11 (축) and February gives 0 (인),
     * and each later month is one step further on.
     */
    private val SOLAR_MONTH_TO_JI = mapOf(1 to 11, 2 to 0, 3 to 1, 4 to 2, 5 to 3, 6 to 4, 7 to 5, 8 to 6, 9 to 7, 10 to 8, 11 to 9, 12 to 10)
    private val yeonjooCalc = CalculatorYeonjoo()

    private val JEOL_TO_JI_IDX = mapOf(
        "입춘" to 0, "경칩" to 1, "청명" to 2, "입하" to 3,
        "망종" to 4, "소서" to 5, "입추" to 6, "백로" to 7,
        "한로" to 8, "입동" to 9, "대설" to 10, "소한" to 11
    )

    private val CHEONGAN_TO_STEP = mapOf(
        '갑' to 0, '을' to 1, '병' to 2, '정' to 3, '무' to 4,
        '기' to 5, '경' to 6, '신' to 7, '임' to 8, '계' to 9
    )

    private val JI_TO_STEP = mapOf(
        "인" to 0, "묘" to 1, "진" to 2, "사" to 3, "오" to 4,
        "미" to 5, "신" to 6, "유" to 7, "술" to 8, "해" to 9,
        "자" to -2, "축" to -1
    )

    // 12절기
    private val JEOLGI = setOf("대설", "소한", "입춘", "경칩", "청명", "입하",
        "망종", "소서", "입추", "백로", "한로", "입동")

    // 60갑자 리스트
    private val GANJI_60 = listOf(
        "갑자", "을축", "병인", "정묘", "무진", "기사", "경오", "신미", "임신", "계유",
        "갑술", "을해", "병자", "정축", "무인", "기묘", "경진", "신사", "임오", "계미",
        "갑신", "을유", "병술", "정해", "무자", "기축", "경인", "신묘", "임진", "계사",
        "갑오", "을미", "병신", "정유", "무술", "기해", "경자", "신축", "임인", "계묘",
        "갑진", "을사", "병오", "정미", "무신", "기유", "경술", "신해", "임자", "계축",
        "갑인", "을묘", "병진", "정사", "무오", "기미", "경신", "신유", "임술", "계해"
    )

    // 60갑자 위치 매핑 (인덱스 찾기용)
    private val GABJA60_STEP = GANJI_60.withIndex().associate { it.value to it.index }

    // 양력 절기 기준 절기표
    private val JEOLGI_MAP = mapOf(
        "대설" to 10,
        "소한" to -1,
        "입춘" to 0,
        "경칩" to 1,
        "청명" to 2,
        "입하" to 3,
        "망종" to 4,
        "소서" to 5,
        "입추" to 6,
        "백로" to 7,
        "한로" to 8,
        "입동" to 9
    )

    /**
     * 연간지와 월/양력 여부에 따라 월주를 반환합니다.
     * @param year 연도
     * @param month 월
     * @param yeonGan 연간 (예: "병")
     * @param isSolar 양력 여부
     */
    fun getWoljoo(year: Int, month: Int, yeonGan: String, isSolar: Boolean): String {
        return if (isSolar) {
            getWoljooSolar(year, month)
        } else {
            getWoljooLunar(month, yeonGan)
        }
    }

    /**
     * Finds baseWoljoo in the 60-pair cycle (index 0 if it is absent) and moves offset places; a
     * single wrap of 60 either way brings the result back into range. From 병인 (index 2), an offset
     * of -1 gives 을축 and an offset of 10 gives 병자.
     */
    private fun calcWoljoo(baseWoljoo: String, offset: Int): String {
        // 기준 월주의 인덱스를 찾습니다. (예: "병인" → 2)
        val baseIndex = GABJA60_STEP[baseWoljoo] ?: 0

        // 이전 절기와의 갑자 차이만큼 더합니다.
        var targetIndex = baseIndex + offset

        // 60갑자 범위 내로 정규화합니다.
        // 초과하면 60을 빼고, 음수면 60을 더합니다.
        if (targetIndex > GANJI_60.lastIndex) {
            targetIndex -= GANJI_60.size
        } else if (targetIndex < 0) {
            targetIndex += GANJI_60.size
        }

        // 최종 월주를 반환합니다.
        return GANJI_60[targetIndex]
    }

    fun getWoljooFromSolarDate(
        solarYear: Int, solarMonth: Int, solarDay: Int,
        hour: Int, minute: Int,
        analyzer: LunarIntervalAnalyzer,
        yeonGan: String, yeonJi: String
    ): Pair<String, String> {

        val birthDateTime = java.time.LocalDateTime.of(solarYear, solarMonth, solarDay, hour, minute)

        // Both years are loaded because 소한 is read from the previous year's table and every other
        // term from this year's.
        val prevYearTerms = analyzer.loadSolarTermsPublic(solarYear - 1)
        val terms = analyzer.loadSolarTermsPublic(solarYear)

        val yeonjoo = yeonjooCalc.getYeonjoo(solarYear)
        var prevYeonjooGan = yeonjoo.first
        var prevYeonjooJi = yeonjoo.second
        // Finds the 인-month stem for the solar year: a 갑 year stem gives index 2, so woljooStart
        // is 병인, the base that term offsets count from.
        val inMonthGanIdx = OHODUN[prevYeonjooGan[0]] ?: 0
        val woljooStart = CHEONGAN[inMonthGanIdx] + WOLJOO_JIJI[0]

        // 12절기만 추출하여 날짜 순 정렬
        val sortedJeolgi = JEOLGI
            .mapNotNull { jeol ->
                val term = if (jeol == "소한") prevYearTerms[jeol] else terms[jeol]
                if (term != null) Pair(term, jeol) else null
            }
            .sortedBy { it.first }

        // Terms are visited in time order, and the first one in the birth's calendar month decides
        // the result, so the loop returns on its first match.
        for ((jeolDateTime, jeolName) in sortedJeolgi) {

            // Only the month numbers are compared, not the years.
            if (jeolDateTime.monthValue != birthDateTime.monthValue) continue

            // 출생일이 소한 ~ 대한 사이 (또는 대한으로 넘어가는 구간이면)
            if (jeolName == "대한" || jeolName == "소한") {

                // A 소한 match switches the returned year pillar to the previous year's.
                val correctYeonjoo = yeonjooCalc.getYeonjoo(solarYear - 1)
                prevYeonjooGan = correctYeonjoo.first
                prevYeonjooJi = correctYeonjoo.second
            }

            // 출생일이 입춘 이전이면 이전 년도 입춘 기준
            if (jeolName == "입춘" && birthDateTime.isBefore(jeolDateTime)) {
                // A birth before 입춘 in the same month also takes the previous year's pillar.
                val correctYeonjoo = yeonjooCalc.getYeonjoo(solarYear - 1)
                prevYeonjooGan = correctYeonjoo.first
                prevYeonjooJi = correctYeonjoo.second
            }

            // JEOLGI_MAP gives each term's offset from the 인 month. A birth after the term takes
            // that month, and a birth at or before it takes the month before. In a 갑 year, a birth
            // after 경칩 gets 정묘 and one before it gets 병인.
            return if(jeolDateTime.isBefore(birthDateTime)) {
                calcWoljoo(woljooStart, JEOLGI_MAP[jeolName] ?: 0) to prevYeonjooGan + prevYeonjooJi
            } else {
                calcWoljoo(woljooStart, (JEOLGI_MAP[jeolName] ?: 0) - 1 ) to prevYeonjooGan + prevYeonjooJi
            }
        }

        // If no term falls in the birth month, the month slot holds 오류 while the year pillar is
        // still returned.
        return "오류" to prevYeonjooGan + prevYeonjooJi
    }

    fun getWoljooAndYeonjoo(year: Int, month: Int, yeonGan: String, yeonJi: String, isSolar: Boolean): Pair<String, String> {
        return if (isSolar) {
            val woljoo = getWoljooSolar(year, month)
            // For solar January the year pillar is computed for year - 1 instead of using the one
            // passed in.
            if (month == 1 ) {
                val correctYeonjoo = yeonjooCalc.getYeonjoo(year - 1)
                woljoo to correctYeonjoo.first + correctYeonjoo.second
            } else {
                woljoo to yeonGan + yeonJi
            }
        } else {
            // Lunar input keeps the caller's year pillar unchanged.
            getWoljooLunar(month, yeonGan) to yeonGan + yeonJi
        }
    }

    private fun getWoljooSolar(solarYear: Int, solarMonth: Int): String {
        // A month outside 1..12 falls back to index 11 (축).
        val jiIndex = SOLAR_MONTH_TO_JI[solarMonth] ?: 11
        val jiji = WOLJOO_JIJI[jiIndex]

        // January is counted in the previous year's cycle, 11 months after 인: a prior 갑 year gives
        // (2 + 11) % 10 = 3, so the result is 정축.
        val ganjiIdx = if (solarMonth == 1) {
            val prevYeonjoo = yeonjooCalc.getYeonjoo(solarYear - 1)
            val prevYeonGan = prevYeonjoo.first
            ((OHODUN[prevYeonGan[0]] ?: 0) + 11) % 10
        } else {
            // Other months count from February: in a 갑 year, December gives (2 + 10) % 10 = 2 with
            // branch 자, so the result is 병자.
            val yeonjoo = yeonjooCalc.getYeonjoo(solarYear)
            val yeonGan = yeonjoo.first
            ((OHODUN[yeonGan[0]] ?: 0) + (solarMonth - 2)) % 10
        }

        return CHEONGAN[ganjiIdx] + jiji
    }

    private fun getWoljooLunar(month: Int, yeonGan: String): String {
        // Lunar month 1 is the 인 month, so month 12 maps to 축. The stem advances once per month
        // from the OHODUN start, so a 갑 year's month 12 is 정축.
        val jiji = WOLJOO_JIJI[(month - 1) % 12]
        val ganjiIdx = ((OHODUN[yeonGan[0]] ?: 0) + (month - 1)) % 10
        return CHEONGAN[ganjiIdx] + jiji
    }
}
