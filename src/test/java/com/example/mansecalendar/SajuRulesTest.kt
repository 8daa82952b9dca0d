package com.example.mansecalendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the calculation, interpretation and fortune screens rest on. */
class SajuRulesTest {

    @Test
    fun hourPillarTurnsToJasiAt2330() {
        val sijoo = CalculatorSijoo()
        assertEquals("을해", sijoo.getSijoo("갑진", 23, 29))
        assertEquals("갑자", sijoo.getSijoo("갑진", 23, 30))
        assertEquals("갑자", sijoo.getSijoo("갑진", 1, 29))
        assertEquals("을축", sijoo.getSijoo("갑진", 1, 30))
    }

    @Test
    fun daewoonStartAgeAndDirection() {
        val calc = DaewoonCalculator()
        // A man of a yang year goes forward from the next jeol: 24 days give 8.
        val man = calc.calculate("병인", '갑', false, 6, 24)
        assertEquals(DaewoonEntry(8, "정묘"), man.first())
        assertEquals(DaewoonEntry(18, "무진"), man[1])
        // A woman of the same year goes backward from the previous jeol; a remainder of 2 rounds up.
        assertEquals(DaewoonEntry(5, "을축"), calc.calculate("병인", '갑', true, 14, 16).first())
        assertEquals(DaewoonEntry(4, "을축"), calc.calculate("병인", '갑', true, 13, 17).first())
        assertEquals(emptyList<DaewoonEntry>(), calc.calculate("병인", '갑', false, null, 24))
        assertEquals("정묘", calc.getCurrentDaewoon(man, 17))
        assertEquals(null, calc.getCurrentDaewoon(man, 7))
    }

    @Test
    fun gongmangAndTwelveSinsalLookups() {
        val gongmang = GongmangAnalyzer()
        assertEquals("술" to "해", gongmang.getGongmangJijis("계유"))
        assertEquals("자" to "축", gongmang.getGongmangJijis("계해"))
        assertEquals(null, gongmang.getGongmangJijis("갑축"))
        val hits = gongmang.analyze(Saju8.from("갑인", "병자", "무진", "계축")).hits
        assertEquals(mapOf("년지" to false, "월지" to true, "일지" to false, "시지" to true), hits)
        // A 해 year selects the 해묘미 table for every branch.
        assertEquals(mapOf("년지" to "지살", "월지" to "망신살", "일지" to "재살", "시지" to "화개살"),
            SajuSolution().build12SinsalLayout("기해", "병인", "계유", "기미"))
    }

    @Test
    fun yongsinGisinFollowTheStrength() {
        val analyzer = YongsinGisinAnalyzer()
        val strong = analyzer.analyze('갑', mapOf("비견" to 3, "정인" to 2, "식신" to 1, "정관" to 2))
        assertEquals(listOf("신강", "화", "수"), listOf(strong.strength, strong.yongsin?.oheang, strong.gisin?.oheang))
        assertEquals(5 to 3, strong.bigeopInseong to strong.siksangJaeseongGwanseong)
        // A tie is weak: the yongsin generates the day stem's element.
        val weak = analyzer.analyze('경', mapOf("비견" to 2, "편인" to 2, "정재" to 3, "상관" to 1))
        assertEquals(listOf("신약", "토", "수"), listOf(weak.strength, weak.yongsin?.oheang, weak.gisin?.oheang))
    }

    private val saju = Saju8.from("갑진", "병인", "갑오", "신미")
    private fun relations(daewoon: String?, sewoon: String) =
        SewoonRelationAnalyzer().analyze(saju, daewoon, sewoon, "토", "화").relations

    @Test
    fun sewoonPairsAndSelfHyeong() {
        val withSul = relations(null, "경술")
        assertEquals(listOf("진술 고지충", "술미 상형", "술미 파", "인오술 화국").toSet(), withSul.map { it.name }.toSet())
        val chung = withSul.first { it.name == "진술 고지충" }
        assertEquals(RelationTier.STRONG, chung.tier)
        assertEquals(listOf("년지", "세운"), chung.branches.map { it.label })
        assertTrue(chung.touchesYongsin)
        assertFalse(chung.touchesGisin)
        assertEquals(RelationTier.WEAK, withSul.first { it.name == "술미 파" }.tier)
        val withO = relations(null, "병오").first { it.name == "오오 자형" }
        assertEquals(listOf("일지", "세운"), withO.branches.map { it.label })
        assertTrue(withO.touchesGisin)
    }

    @Test
    fun sewoonTriosWithTheDaewoonBranch() {
        // 인 (month) and 사 from the daewoon complete 인사신 with a 신 year.
        assertTrue(relations("정사", "무신").any { it.name == "인사신 삼형" && it.tier == RelationTier.STRONG })
        assertFalse(relations(null, "무신").any { it.name == "인사신 삼형" })
        // 오 (day) and 미 (hour) with a 사 year make the 사오미 방합.
        assertTrue(relations(null, "을사").any { it.name == "사오미 방합" && it.tier == RelationTier.MEDIUM })
        assertEquals(emptyList<RelationDetail>(), relations("정사", "무"))
    }
}
