/*
 * Holds the four pillars as stem and branch character pairs. `from` takes the first two characters
 * of each pillar string, so a shorter string throws and any further characters are dropped.
 */
package com.example.mansecalendar

/**
 * Saju8 데이터 클래스 정의
 */
data class Saju8(
    val year : Pair<Char, Char>,
    val month : Pair<Char, Char>,
    val day : Pair<Char, Char>,
    val hour : Pair<Char, Char>
) {
    companion object {
        fun from(yeonjoo: String, woljoo: String, iljoo : String , sijoo: String): Saju8 {
            return Saju8(
                yeonjoo[0] to yeonjoo[1],
                woljoo[0] to woljoo[1],
                iljoo[0] to iljoo[1],
                sijoo[0] to sijoo[1],
            )
        }
    }
}
