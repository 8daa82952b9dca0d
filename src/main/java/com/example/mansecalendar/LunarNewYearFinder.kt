/*
 * Finds the solar date of the lunar new year from bundled asset files that list each year's new
 * moon dates and 24 solar terms. getLunarNewYear takes the new-moon interval holding the previous
 * year's winter solstice as month 11. It then counts later intervals only if they contain one of
 * the twelve major terms, and returns the new moon that closes month 12. The loaders return empty
 * results when a read fails, so missing data shows up later as IllegalStateException.
 */
package com.example.mansecalendar

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.time.LocalDate

class LunarNewYearFinder(private val context: Context) {

    companion object {
        // 24절기 데이터 파일은 12절기가 아닌 모든 절기를 포함하므로, 사용될 12절기 이름 정의
        val MAJOR_TERMS = listOf(
            "대한", "우수", "춘분", "곡우", "소만", "하지",
            "대서", "처서", "추분", "상강", "소설", "동지"
        )
    }

    /**
     * Skips the header line, then takes the first token after each line's colon when it has the
     * yyyy-MM-dd form and ignores other lines; any read or parse failure gives an empty list.
     */
    private fun loadNewmoons(year: Int): List<LocalDate> {
        val filename = "new_moon_data/newmoon${year}.txt"
        return try {
            with(context.assets.open(filename).bufferedReader()) {
                readLines().drop(1).mapNotNull { line ->
                    val s = line.trim()
                    if (s.isEmpty() || ":" !in s) return@mapNotNull null
                    val datePart = s.substringAfter(":").trim().substringBefore(" ").trim()
                    if (!datePart.matches(Regex("""\d{4}-\d{2}-\d{2}"""))) return@mapNotNull null
                    LocalDate.parse(datePart)
                }.sorted()
            }
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Only lines with a colon are parsed: the name is the text before the first colon, and the
     * date is the first token after it.
     */
    private fun getSolarTerms(year: Int): Map<String, LocalDate> {
        val filename = "solarterms24_data/solarterms${year}.txt"
        val terms = mutableMapOf<String, LocalDate>()
        
        try {
            context.assets.open(filename).bufferedReader().use { reader ->
                reader.readLines().forEach { line ->
                    val s = line.trim()
                    if (s.isEmpty()) return@forEach

                    // 1. 숫자만 있는 라인 스킵
                    var isNumberOnly = true
                    for (c in s) { if (!c.isDigit()) { isNumberOnly = false; break } }
                    if (isNumberOnly) return@forEach

                    // 2. '2024년' 같은 연도 라인 스킵
                    var isMetaLine = true
                    val sMeta = s.replace("년", "")
                    for (c in sMeta) { if (!c.isDigit()) { isMetaLine = false; break } }
                    if (isMetaLine) return@forEach

                    // 3. 이름 : 날짜 (파싱)
                    if (":" in s) {
                        val idx = s.indexOf(':')
                        val name = s.substring(0, idx).trim()
                        val datePart = s.substring(idx + 1).trim().substringBefore(" ").trim()
                        
                        if (datePart.matches(Regex("""\d{4}-\d{2}-\d{2}"""))) {
                            // If a name repeats, the date from its last line wins.
                            terms[name] = LocalDate.parse(datePart)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An unreadable or missing file gives an empty map, which getDongji turns into an
            // exception and getMajorTermsList just skips.
            return emptyMap()
        }
        return terms
    }

    private fun getDongji(year: Int): LocalDate {
        val terms = getSolarTerms(year)
        return terms["동지"] ?: throw IllegalStateException("${year}년 동지 데이터 없음")
    }

    /**
     * The year range is inclusive; a term missing from a year's file is left out.
     */
    private fun getMajorTermsList(startYear: Int, endYear: Int): List<Pair<String, LocalDate>> {
        val list = mutableListOf<Pair<String, LocalDate>>()
        for (y in startYear..endYear) {
            try {
                val terms = getSolarTerms(y)
                for (name in MAJOR_TERMS) {
                    val date = terms[name]
                    if (date != null) list.add(name to date)
                }
            } catch (e: Exception) { }
        }
        return list.sortedBy { it.second }
    }

    /**
     * The interval is half-open: a term on the start date counts, while one on the end date
     * belongs to the next interval.
     */
    private fun intervalHasMajor(s: LocalDate, e: LocalDate, majorList: List<Pair<String, LocalDate>>): Boolean {
        return majorList.any { (_, date) -> 
            (date >= s && date < e)
        }
    }

    fun getLunarNewYear(targetYear: Int): LocalDate {
        val prevYear = targetYear - 1
        val dongji = getDongji(prevYear)

        // distinct drops a new moon that appears in both years' files.
        val newmoons = (loadNewmoons(prevYear) + loadNewmoons(targetYear)).distinct().sorted()
        if (newmoons.size < 2) throw IllegalStateException("${targetYear}년 합삭 데이터 부족")

        var baseStart: LocalDate? = null
        var baseEnd: LocalDate? = null
        
        for (i in 0 until newmoons.size - 1) {
            // Dates are whole days, so a solstice on a new moon day falls in the interval that
            // starts on that day.
            if (newmoons[i] <= dongji && dongji < newmoons[i + 1]) {
                baseStart = newmoons[i]; baseEnd = newmoons[i + 1]; break
            }
        }
        if (baseStart == null) throw IllegalStateException("동지 구간을 찾을 수 없음")

        val majorTermsList = getMajorTermsList(prevYear, targetYear + 1)
        val intervals = mutableListOf<Pair<LocalDate, LocalDate>>()
        for (i in 0 until newmoons.size - 1) intervals.add(newmoons[i] to newmoons[i+1])

        var baseIndex = -1
        for ((i, pair) in intervals.withIndex()) {
            if (pair.first == baseStart && pair.second == baseEnd) {
                baseIndex = i; break
            }
        }
        if (baseIndex < 0) throw IllegalStateException("음력 11월 구간을 찾을 수 없음")

        // 중기가 있는 구간만 달로 세고, 중기가 없는 윤달은 건너뜀
        var monthNumber = 11
        // Example: the base interval holds the solstice, a major term, so the count goes from 11
        // to 12. An interval without a major term is a leap month and leaves the count as it is.
        // The next interval with a major term is month 12, and its end is returned.
        for (i in baseIndex until intervals.size) {
            val (s, e) = intervals[i]
            val hasMajor = intervalHasMajor(s, e, majorTermsList)
            
            if (hasMajor) {
                if (monthNumber == 12) return e
                else { monthNumber++; continue }
            }
        }
        // This is reached when the loaded new moons end before month 12 closes.
        throw IllegalStateException("${targetYear}년 음력 1월 1일을 찾을 수 없음")
    }
}
