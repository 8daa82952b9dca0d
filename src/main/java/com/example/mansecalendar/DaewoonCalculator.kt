package com.example.mansecalendar

class DaewoonCalculator {

    fun calculate(
        woljoo: String,         // 사주의 월주 (예: "丁巳")
        yeonGan: Char,          // 사주의 연간 글자 (예: '丁')
        isFemale: Boolean,      // 성별 (여성이면 true)
        daysToPrevJeol: Int?,     // 생일로부터 이전 절기까지 남은 일수
        daysToNextJeol: Int?      // 생일로부터 다음 절기까지 남은 일수
    ): List<DaewoonEntry> {
        // Without both solar-term distances the start age is unknown, so no periods are produced.
        if (daysToPrevJeol == null || daysToNextJeol == null) return emptyList()
        
        val monthIdx = LoaderIljoo.GANJI.indexOf(woljoo)
        if (monthIdx < 0) return emptyList()

        // A stem missing from the table counts as yin.
        val isYangGan = SajuSchema.GAN_YINYANG[yeonGan.toString()] == "양"
        
        // 1. 대운수(나이) 계산 (일수를 3으로 나눔)
        // 무조건 버림(Floor)을 사용하되, 나머지가 2면 올림 처리
        val isForward = (!isFemale && isYangGan) || (isFemale && !isYangGan)

        // Three days count as one year, and a remainder of 2 rounds up: 14 days gives 5, 13 days
        // gives 4.
        val relevantDays = if (isForward) daysToNextJeol else daysToPrevJeol
        var startAge = (relevantDays / 3)
        if (relevantDays % 3 == 2) startAge += 1 // 나머지가 2면 1살 추가
        // A zero or negative result becomes 10.
        if (startAge <= 0) startAge = 10

        // 2. 대운 생성 (10년 간격, 100살까지)
        val entries = mutableListOf<DaewoonEntry>()
        for (i in 1..10) {
            val targetAge = startAge + (i - 1) * 10
            if (targetAge > 100) break

            // 3. 대운 간지 결정 (60갑자를 모듈러(%) 연산으로 자동 순환)
            // idx가 60을 넘거나 음수가 되어도 60간지표 내에서 자동으로 돌게 함
            val idx = if (isForward) {
                (monthIdx + i) % 60
            } else {
                ((monthIdx - i) % 60 + 60) % 60
            }
            entries.add(DaewoonEntry(targetAge, LoaderIljoo.GANJI[idx]))
        }
        return entries
    }

    /**
     * 현재 나이에 해당하는 대운 간지를 찾습니다.
     */
    fun getCurrentDaewoon(daewoonList: List<DaewoonEntry>, age: Int): String? {
        // Expects entries in ascending age order and returns null when age is below the first
        // entry.
        var result: String? = null
        for (entry in daewoonList) {
            if (entry.age <= age) {
                result = entry.ganji
            } else {
                break
            }
        }
        return result
    }
}
