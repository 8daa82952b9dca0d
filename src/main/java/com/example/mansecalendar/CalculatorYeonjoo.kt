package com.example.mansecalendar

class CalculatorYeonjoo {
    private val CHEONGAN = listOf("갑", "을", "병", "정", "무", "기", "경", "신", "임", "계")
    private val JIJI = listOf("자", "축", "인", "묘", "진", "사", "오", "미", "신", "유", "술", "해")

    /**
     * 연주(천간, 지지). 서기 4년이 갑자년이므로 (year - 4)를 10과 12로 나눈 나머지를 씀.
     * Example: 2024 gives 갑진.
     */
    fun getYeonjoo(year: Int): Pair<String, String> {
        val offset = year - 4
        return CHEONGAN[Math.floorMod(offset, 10)] to JIJI[Math.floorMod(offset, 12)]
    }
}
