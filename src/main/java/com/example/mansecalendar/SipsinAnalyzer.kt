/*
 * Gives each of the eight chart letters a ten-god name relative to the day stem. analyze reads the
 * day stem's element and yin-yang, then calls analyzeOne for every stem and branch. analyzeOne
 * looks up the target's element and yin-yang and passes them to getSipsin, which picks the name
 * from the generating and controlling tables through four lookup helpers. Each getValue lookup
 * throws when a letter is missing from its table.
 */
package com.example.mansecalendar

class SipsinAnalyzer {

    fun analyze(saju8: Saju8): SipsinResult {
        val ilganChar = saju8.day.first

        val ilganOheang = SajuSchema.OHEANG.getValue(ilganChar.toString())
        val ilganYinyang = SajuSchema.GAN_YINYANG.getValue(ilganChar.toString())

        // The day stem is compared with itself, so its element and yin-yang match and its entry
        // comes out as 비견.
        val chunganMap = mapOf(
            "년간" to analyzeOne(ilganOheang, ilganYinyang, saju8.year.first, isGan = true),
            "월간" to analyzeOne(ilganOheang, ilganYinyang, saju8.month.first, isGan = true),
            "일간" to analyzeOne(ilganOheang, ilganYinyang, saju8.day.first, isGan = true),
            "시간" to analyzeOne(ilganOheang, ilganYinyang, saju8.hour.first, isGan = true)
        )

        val jijiMap = mapOf(
            "년지" to analyzeOne(ilganOheang, ilganYinyang, saju8.year.second, isGan = false),
            "월지" to analyzeOne(ilganOheang, ilganYinyang, saju8.month.second, isGan = false),
            "일지" to analyzeOne(ilganOheang, ilganYinyang, saju8.day.second, isGan = false),
            "시지" to analyzeOne(ilganOheang, ilganYinyang, saju8.hour.second, isGan = false)
        )

        return SipsinResult(cheongan = chunganMap, jiji = jijiMap)
    }

    private fun analyzeOne(
        ilganOheang: String,
        ilganYinyang: String,
        target: Char,
        isGan: Boolean
    ): SipsinInfo {
        val targetOheang = SajuSchema.OHEANG.getValue(target.toString())

        // Branches take their yin-yang from JIJI_YINYANG, not the stem table.
        val targetYinyang = if (isGan) {
            SajuSchema.GAN_YINYANG.getValue(target.toString())
        } else {
            SajuSchema.JIJI_YINYANG.getValue(target.toString())
        }

        // Fire and water branches use the reversed yin-yang rule
        val flipHwaSu = !isGan && (targetOheang == "화" || targetOheang == "수")

        val sipsin = getSipsin(
            ilganOheang = ilganOheang,
            ilganYinyang = ilganYinyang,
            targetOheang = targetOheang,
            targetYinyang = targetYinyang,
            flip = flipHwaSu
        )

        return SipsinInfo(
            letter = target,
            oheang = targetOheang,
            yinyang = targetYinyang,
            sipsin = sipsin
        )
    }

    private fun getSipsin(
        ilganOheang: String,
        ilganYinyang: String,
        targetOheang: String,
        targetYinyang: String,
        flip: Boolean = false
    ): String {

        // isPyon is true when the yin-yang values match, or when they differ under flip; true
        // selects the first name of each pair.
        fun isPyon(flipLocal: Boolean): Boolean {
            return if (flipLocal) targetYinyang != ilganYinyang else targetYinyang == ilganYinyang
        }

        // The checks run in a fixed order, and the first element relation that matches decides the
        // name.
        if (targetOheang == ilganOheang) {
            return if (isPyon(flip)) "비견" else "겁재"
        }

        if (getSaengTarget(ilganOheang) == targetOheang) {
            return if (isPyon(flip)) "식신" else "상관"
        }

        if (getGeukTarget(ilganOheang) == targetOheang) {
            return if (isPyon(flip)) "편재" else "정재"
        }

        if (getGeukSource(ilganOheang) == targetOheang) {
            return if (isPyon(flip)) "편관" else "정관"
        }

        if (getSaengSource(ilganOheang) == targetOheang) {
            return if (isPyon(flip)) "편인" else "정인"
        }

        // This is reached only when no table relation matches, for example an element that is
        // absent from both tables.
        return "일간"
    }

    /**
     * Each helper returns the first matching table entry or null, and null never equals a target
     * element.
     */
    private fun getSaengTarget(oheang: String): String? {
        return SajuSchema.SANG_SAENG.firstOrNull { it.source == oheang }?.target
    }

    private fun getSaengSource(oheang: String): String? {
        return SajuSchema.SANG_SAENG.firstOrNull { it.target == oheang }?.source
    }

    private fun getGeukTarget(oheang: String): String? {
        return SajuSchema.SANG_GEUK.firstOrNull { it.source == oheang }?.target
    }

    private fun getGeukSource(oheang: String): String? {
        return SajuSchema.SANG_GEUK.firstOrNull { it.target == oheang }?.source
    }
}
