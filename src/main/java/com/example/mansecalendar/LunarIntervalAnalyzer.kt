/*
 * Splits a lunar year, from one lunar new year date to the next, into months bounded by new-moon
 * dates read from per-year asset text files, and tags each month with the solar terms dated inside
 * it. Lunar new year dates come from LunarNewYearFinder, while new moons and solar terms are
 * parsed by private loaders that return an empty result when a file cannot be read or parsed. All
 * date ranges are half-open, with the start included and the end excluded.
 */
package com.example.mansecalendar

import android.content.Context
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

class LunarIntervalAnalyzer(private val context: Context) {

    companion object {
        val MAJOR_TERMS = listOf("대한", "우수", "춘분", "곡우", "소만", "하지", "대서", "처서", "추분", "상강", "소설", "동지")
    }

    private val newYearFinder = LunarNewYearFinder(context)

    // 자연 월: 신월(new moon) 파일에서 로드
    private fun loadNewmoons(year: Int): List<LocalDate> {
        val filename = "new_moon_data/newmoon$year.txt"
        val list = mutableListOf<LocalDate>()
        try {
            // The first line is dropped as a header; each later line needs a colon followed by a
            // yyyy-MM-dd date, and any text after that date is ignored.
            context.assets.open(filename).bufferedReader().useLines { lines ->
                lines.drop(1).forEach { line ->
                    val trimmed = line.trim()
                    if (trimmed.isEmpty() || !trimmed.contains(':')) return@forEach
                    val datePart = trimmed.substringAfter(':').trim().substringBefore(' ').trim()
                    if (datePart.matches(Regex("""\d{4}-\d{2}-\d{2}"""))) {
                        val date = LocalDate.parse(datePart)
                        list.add(date)
                    }
                }
            }
            // Any exception, such as a missing asset or an impossible date like 2023-02-30,
            // discards the lines already read and yields an empty list.
            return list.sorted()
        } catch (_: Exception) {
            return emptyList()
        }
    }

    // 24절기 로드
    private fun loadSolarTerms(year: Int): Map<String, LocalDateTime> {
        val filename = "solarterms24_data/solarterms$year.txt"
        val map = mutableMapOf<String, LocalDateTime>()
        try {
            context.assets.open(filename).bufferedReader().useLines { lines ->
                for (line in lines) {
                    val trimmed = line.trim()
                    // An empty line also passes all{}, so blank lines are skipped along with bare
                    // year lines such as "2024" or "2024년".
                    if (trimmed.all { it.isDigit() }) continue
                    if (trimmed.replace("년", "").all { it.isDigit() }) continue

                    if (trimmed.contains(':')) {
                        // Splitting at the first colon keeps the time's own colons inside rest, so
                        // "입춘: 2024-02-04 17:27" gives date 2024-02-04 and time 17:27.
                        val colonIndex = trimmed.indexOf(':')
                        val name = trimmed.substring(0, colonIndex).trim()
                        val rest = trimmed.substring(colonIndex + 1).trim()
                        val datePart = rest.substringBefore(' ').trim()
                        val timePart = if (rest.contains(' ')) rest.substringAfter(' ').trim() else ""

                        if (datePart.matches(Regex("""\d{4}-\d{2}-\d{2}"""))) {
                            val date = LocalDate.parse(datePart)
                            // A missing or unrecognised time falls back to midnight, so the term
                            // still counts by its date.
                            val time = when {
                                timePart.matches(Regex("""\d{2}:\d{2}:\d{2}""")) -> LocalTime.parse(timePart)
                                timePart.matches(Regex("""\d{2}:\d{2}""")) -> LocalTime.parse(timePart)
                                else -> LocalTime.MIDNIGHT
                            }
                            // A name repeated later in the file replaces the earlier entry.
                            map[name] = LocalDateTime.of(date, time)
                        }
                    }
                }
            }
            return map
        } catch (_: Exception) {
            return emptyMap()
        }
    }

    fun getLunarNewYearDate(year: Int): LocalDate {
        return newYearFinder.getLunarNewYear(year)
    }

    /**
     * 절기가 포함된 음력 구간 계산
     */
    fun getIntervalsWithTerms(year: Int): List<Triple<LocalDate, LocalDate, List<String>>> {
        val startDate = getLunarNewYearDate(year)
        val nextStartDate = getLunarNewYearDate(year + 1)

        val thisYear = startDate.year
        val nextYear = nextStartDate.year

        // 신월 로드: 시작 연도의 전년부터 다음 연도의 이듬해까지 전부 불러옴
        val allNewmoons = mutableListOf<LocalDate>().apply {
            for (y in (thisYear - 1)..(nextYear + 1)) {
                addAll(loadNewmoons(y))
            }
        }.distinct().sorted()

        // Picks the new moon whose month contains startDate: the first one on or before it whose
        // successor is after it. The last new moon has no successor and counts as open-ended
        // through LocalDate.MAX. If none matches, the result is empty.
        val intervalStartIndex = allNewmoons.indexOfFirst {
            it <= startDate && startDate < allNewmoons.getOrElse(allNewmoons.indexOf(it) + 1) { LocalDate.MAX }
        }.takeIf { it >= 0 } ?: return emptyList()

        // Boundaries run from that new moon up to and including the first new moon on or after the
        // next new year, so every month has an end date; fewer than two boundaries leave no
        // complete month.
        val boundaries = mutableListOf<LocalDate>()
        for (i in intervalStartIndex until allNewmoons.size) {
            boundaries.add(allNewmoons[i])
            if (allNewmoons[i] >= nextStartDate) break
        }
        if (boundaries.size < 2) return emptyList()

        // 절기 정보 로드 (전후 연도 포함)
        val termList = mutableListOf<Pair<String, LocalDate>>()
        for (y in thisYear - 1..nextYear + 1) {
            val allTerms = loadSolarTerms(y)
            for ((name, dt) in allTerms) {
                val d = dt.toLocalDate()
                // 절기 포함 조건: 시작 신월 이상 && 다음 설날 미만
                if (d >= boundaries.first() && d < nextStartDate) {
                    termList.add(name to d)
                }
            }
        }

        val sortedTerms = if (termList.size > 1) termList.sortedBy { it.second } else termList

        // 음력 구간을 신월 기준으로 나누고 해당 구간에 속한 절기만 포함
        val result = mutableListOf<Triple<LocalDate, LocalDate, List<String>>>()
        for (i in 0 until boundaries.size - 1) {
            val start = boundaries[i]
            val end = boundaries[i + 1]
            // A month that starts before startDate is dropped, which happens when the new year
            // date is not itself a new moon date. With boundaries 2025-01-29 and 2025-02-28, the
            // month covers 2025-01-29 up to, but not including, 2025-02-28.
            if (start < startDate || start >= nextStartDate) continue
            val terms = sortedTerms.filter {
                it.second >= start && it.second < end
            }.map { it.first }
            // The end is clamped so the last month never runs past the following new year date.
            result.add(Triple(start, if (end > nextStartDate) nextStartDate else end, terms))
        }

        return result
    }

    /**
     * Returns one year's name-to-date-time map, which is empty when its file cannot be read.
     */
    fun loadSolarTermsPublic(year: Int): Map<String, LocalDateTime> {
        return loadSolarTerms(year)
    }

    fun getTermsWithDatesInInterval(startDate: LocalDate, endDate: LocalDate): List<Pair<String, LocalDate>> {
        val allTerms = mutableListOf<Pair<String, LocalDate>>()
        // Only these three years are scanned, so terms in an interval reaching past startDate.year
        // + 1 are not returned.
        val years = listOf(startDate.year - 1, startDate.year, startDate.year + 1)
        for (year in years) {
            val termsMap = loadSolarTerms(year)
            for ((name, dt) in termsMap) {
                val date = dt.toLocalDate()
                if (!date.isBefore(startDate) && date.isBefore(endDate)) {
                    allTerms.add(name to date)
                }
            }
        }
        // Terms on the same date keep the order in which they were loaded.
        return allTerms.sortedBy { it.second }
    }
}
