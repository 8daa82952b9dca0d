package com.example.mansecalendar

class CalculatorYeonjoo {
    /**
     * 연주(천간, 지지). 서기 4년이 갑자년이므로 (year - 4)를 60으로 나눈 나머지로 60갑자에서 찾음.
     * Example: 2024 gives 갑진.
     */
    fun getYeonjoo(year: Int): Pair<String, String> {
        val ganji = LoaderIljoo.GANJI[Math.floorMod(year - 4, 60)]
        return ganji.substring(0, 1) to ganji.substring(1)
    }
}
