package com.example.mansecalendar

class CalculatorSijoo {
    private val JIJI = listOf("자", "축", "인", "묘", "진", "사", "오", "미", "신", "유", "술", "해")
    private val CHEONGAN = listOf("갑", "을", "병", "정", "무", "기", "경", "신", "임", "계")
    private val OJADUN = mapOf('갑' to "갑", '기' to "갑", '을' to "병", '경' to "병", '병' to "무", '신' to "무", '정' to "경", '임' to "경", '무' to "임", '계' to "임")

    // 주어진 시간(시, 분)을 기반으로 12지지(시지)로 변환되는 시간 범위
    private fun getSiIndex(hour: Int, minute: Int): Int {
        val totalMinutes = hour * 60 + minute
        // 자시(子時)는 밤 11시 30분부터 새벽 1시 30분까지. 30분을 더해서 계산 편의성 확보.
        val adjustedTime = (totalMinutes + 30) % (24 * 60)
        // For hour 0 to 23 and minute 0 to 59 the result is 0 to 11. Example: 14:10 gives (850 +
        // 30) / 120 = 7, which is 미.
        return adjustedTime / 120 // 2시간(120분) 단위로 나눔 (자시부터 시작)
    }

    /**
     * 일진과 생시를 받아 해당 시간대의 시주(時柱)를 반환합니다.
     * @param iljoo 일주 (예: "경신")
     * @param hour 시 (예: 14)
     * @param minute 분 (예: 10)
     * @return 시주 (예: "계미")
     */
    fun getSijoo(iljoo: String, hour: Int, minute: Int = 0): String {
        val siIndex = getSiIndex(hour, minute)

        // 시두법으로 시간의 천간을 구합니다.
        val startCheongan = OJADUN[iljoo[0]] ?: return "" // 일간(甲, 乙, 병...)이 코드에 없으면 계산 불가
        val startCheonganIndex = CHEONGAN.indexOf(startCheongan)
        // Example: 경신 at 14:10 starts from 병 (2), and 2 + 7 = 9 gives 계, so the result is 계미. The
        // modulo wraps sums of up to 19.
        val siCheonganIndex = (startCheonganIndex + siIndex) % 10

        return CHEONGAN[siCheonganIndex] + JIJI[siIndex]
    }
}
