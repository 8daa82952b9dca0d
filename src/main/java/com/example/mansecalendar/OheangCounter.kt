package com.example.mansecalendar

class OheangCounter {

    /**
     * Counts the five elements over the eight letters, by SajuSchema.OHEANG. An element that does
     * not occur gets 0.
     */
    fun count(saju8: Saju8): Map<String, Int> {
        val counter = linkedMapOf("목" to 0, "화" to 0, "토" to 0, "금" to 0, "수" to 0)
        val letters = listOf(saju8.year, saju8.month, saju8.day, saju8.hour).flatMap { listOf(it.first, it.second) }
        for (letter in letters) {
            val oheang = SajuSchema.OHEANG[letter.toString()] ?: continue
            counter[oheang] = (counter[oheang] ?: 0) + 1
        }
        return counter
    }
}
