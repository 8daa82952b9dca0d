/*
 * Converts a two-character Hangul pair to Hanja, looking up the first character in the ten-entry
 * map and the second in the twelve-entry map.
 */
package com.example.mansecalendar

object HanjaUtil {
    private val CHEONGAN_HANJA = mapOf(
        '갑' to '甲', '을' to '乙', '병' to '丙', '정' to '丁', '무' to '戊',
        '기' to '己', '경' to '庚', '신' to '辛', '임' to '壬', '계' to '癸'
    )

    private val JIJI_HANJA = mapOf(
        '자' to '子', '축' to '丑', '인' to '寅', '묘' to '卯', '진' to '辰', '사' to '巳',
        '오' to '午', '미' to '未', '신' to '申', '유' to '酉', '술' to '戌', '해' to '亥'
    )

    fun toHanja(gapja: String): String {
        // Any other length is returned unchanged, and an unmapped character is kept as is; '신'
        // maps to 辛 in first position but 申 in second.
        if (gapja.length != 2) return gapja
        val top = CHEONGAN_HANJA[gapja[0]] ?: gapja[0]
        val bottom = JIJI_HANJA[gapja[1]] ?: gapja[1]
        return "$top$bottom"
    }
}
