/*
 * Provides fixed lookup tables over Korean syllable strings: ten stems, 갑 to 계, and twelve
 * branches, 자 to 해. They are held as read-only maps, sets and lists with no mutable state. What a
 * syllable means depends on the table read, since "신" is both a stem and a branch, and "사", "묘",
 * "병" and "양" also appear as values. Pair and trio relations use Set keys, so their order does not
 * matter. Some tables chain: YEONJI_TO_SAMHAP returns a key of SINSAL_12, and SOON_LIST entries
 * are the keys of GONGMANG.
 */
package com.example.mansecalendar

object SajuSchema {

    /**
     * Each name is the source, one syllable, then the target; for example, 목 and 화 give "목생화".
     */
    data class SangRelation(val source: String,
        val target: String, val name: String)

    /**
     * The outer key is a stem and the inner key a branch, and every inner map covers all 12
     * branches. For the 양 stems of GAN_YINYANG, the labels 장생, 목욕, 관대 and onward run forward
     * through the branch order 자, 축, 인; for 음 stems they run backward. So 갑 starts at 해 and moves
     * to 자, while 을 starts at 오 and moves to 사. The 병 and 무 rows are identical, as are 정 and 기.
     * Example: ["갑"]["인"] is "건록".
     */
    val UNSEONG_12: Map<String, Map<String, String>> = mapOf(
        "갑" to mapOf(
            "해" to "장생",
            "자" to "목욕",
            "축" to "관대",
            "인" to "건록",
            "묘" to "제왕",
            "진" to "쇠",
            "사" to "병",
            "오" to "사",
            "미" to "묘",
            "신" to "절",
            "유" to "태",
            "술" to "양"),
        "을" to mapOf(
            "자" to "병",
            "축" to "쇠",
            "인" to "제왕",
            "묘" to "건록",
            "진" to "관대",
            "사" to "목욕",
            "오" to "장생",
            "미" to "양",
            "신" to "태",
            "유" to "절",
            "술" to "묘",
            "해" to "사"),
        "병" to mapOf(
            "인" to "장생",
            "묘" to "목욕",
            "진" to "관대",
            "사" to "건록",
            "오" to "제왕",
            "미" to "쇠",
            "신" to "병",
            "유" to "사",
            "술" to "묘",
            "해" to "절",
            "자" to "태",
            "축" to "양"),
        "정" to mapOf(
            "자" to "절",
            "축" to "묘",
            "인" to "사",
            "묘" to "병",
            "진" to "쇠",
            "사" to "제왕",
            "오" to "건록",
            "미" to "관대",
            "신" to "목욕",
            "유" to "장생",
            "술" to "양",
            "해" to "태"),
        "무" to mapOf(
            "인" to "장생",
            "묘" to "목욕",
            "진" to "관대",
            "사" to "건록",
            "오" to "제왕",
            "미" to "쇠",
            "신" to "병",
            "유" to "사",
            "술" to "묘",
            "해" to "절",
            "자" to "태",
            "축" to "양"),
        "기" to mapOf(
            "자" to "절",
            "축" to "묘",
            "인" to "사",
            "묘" to "병",
            "진" to "쇠",
            "사" to "제왕",
            "오" to "건록",
            "미" to "관대",
            "신" to "목욕",
            "유" to "장생",
            "술" to "양",
            "해" to "태"),
        "경" to mapOf(
            "사" to "장생",
            "오" to "목욕",
            "미" to "관대",
            "신" to "건록",
            "유" to "제왕",
            "술" to "쇠",
            "해" to "병",
            "자" to "사",
            "축" to "묘",
            "인" to "절",
            "묘" to "태",
            "진" to "양"),
        "신" to mapOf(
            "자" to "장생",
            "축" to "양",
            "인" to "태",
            "묘" to "절",
            "진" to "묘",
            "사" to "사",
            "오" to "병",
            "미" to "쇠",
            "신" to "제왕",
            "유" to "건록",
            "술" to "관대",
            "해" to "목욕"),
        "임" to mapOf(
            "신" to "장생",
            "유" to "목욕",
            "술" to "관대",
            "해" to "건록",
            "자" to "제왕",
            "축" to "쇠",
            "인" to "병",
            "묘" to "사",
            "진" to "묘",
            "사" to "절",
            "오" to "태",
            "미" to "양"),
        "계" to mapOf(
            "자" to "건록",
            "축" to "관대",
            "인" to "목욕",
            "묘" to "장생",
            "진" to "양",
            "사" to "태",
            "오" to "절",
            "미" to "묘",
            "신" to "사",
            "유" to "병",
            "술" to "쇠",
            "해" to "제왕"))

    /**
     * Each Pair holds the 양 stem first and the 음 stem second, as GAN_YINYANG confirms;
     * GAN_TO_OHEANG is its inverse.
     */
    val GAN_OHEANG: Map<String, Pair<String, String>> = mapOf(
        "목" to Pair("갑", "을"),
        "화" to Pair("병", "정"),
        "토" to Pair("무", "기"),
        "금" to Pair("경", "신"),
        "수" to Pair("임", "계"))

    val GAN_TO_OHEANG: Map<String, String> = mapOf(
        "갑" to "목",
        "을" to "목",
        "병" to "화",
        "정" to "화",
        "무" to "토",
        "기" to "토",
        "경" to "금",
        "신" to "금",
        "임" to "수",
        "계" to "수")

    /**
     * Extends GAN_TO_OHEANG with the branches. "신" is listed once as a stem and again as a branch;
     * mapOf keeps the later pair, and both give 금, so the map holds 21 entries.
     */
    val OHEANG: Map<String, String> = mapOf(
        "갑" to "목",
        "을" to "목",
        "병" to "화",
        "정" to "화",
        "무" to "토",
        "기" to "토",
        "경" to "금",
        "신" to "금",
        "임" to "수",
        "계" to "수",
        "인" to "목",
        "묘" to "목",
        "사" to "화",
        "오" to "화",
        "진" to "토",
        "술" to "토",
        "축" to "토",
        "미" to "토",
        "신" to "금",
        "유" to "금",
        "해" to "수",
        "자" to "수")

    /**
     * Forms a closed cycle in the order 목, 화, 토, 금, 수, where every element is a source once and a
     * target once.
     */
    val SANG_SAENG: List<SangRelation> = listOf(
        SangRelation("목", "화", "목생화"),
        SangRelation("화", "토", "화생토"),
        SangRelation("토", "금", "토생금"),
        SangRelation("금", "수", "금생수"),
        SangRelation("수", "목", "수생목"))

    /**
     * Each target is two steps ahead of its source in the SANG_SAENG cycle: 목 to 화 to 토 gives 목극토.
     */
    val SANG_GEUK: List<SangRelation> = listOf(
        SangRelation("목", "토", "목극토"),
        SangRelation("화", "금", "화극금"),
        SangRelation("토", "수", "토극수"),
        SangRelation("금", "목", "금극목"),
        SangRelation("수", "화", "수극화"))

    val GAN_YINYANG: Map<String, String> = mapOf(
        "갑" to "양",
        "을" to "음",
        "병" to "양",
        "정" to "음",
        "무" to "양",
        "기" to "음",
        "경" to "양",
        "신" to "음",
        "임" to "양",
        "계" to "음")

    /**
     * Alternates 양 and 음 in branch order from 자, just as GAN_YINYANG does in stem order from 갑.
     */
    val JIJI_YINYANG: Map<String, String> = mapOf(
        "자" to "양",
        "축" to "음",
        "인" to "양",
        "묘" to "음",
        "진" to "양",
        "사" to "음",
        "오" to "양",
        "미" to "음",
        "신" to "양",
        "유" to "음",
        "술" to "양",
        "해" to "음")

    /**
     * Because keys are Sets, setOf("오", "자") finds the same label as setOf("자", "오"), while a
     * branch paired with itself makes a one-element set and matches nothing. The same pair can sit
     * in several tables, such as 인 and 신 in CHUNG and SANGHYEONG, so each table is looked up on
     * its own. Each CHUNG pair is six places apart in branch order.
     */
    val CHUNG: Map<Set<String>, String> = mapOf(
        setOf("자", "오") to "자오 왕지충",
        setOf("묘", "유") to "묘유 왕지충",
        setOf("축", "미") to "축미 고지충",
        setOf("진", "술") to "진술 고지충",
        setOf("인", "신") to "인신 생지충",
        setOf("사", "해") to "사해 생지충")

    val PA: Map<Set<String>, String> = mapOf(
        setOf("유", "자") to "유자 파",
        setOf("축", "진") to "축진 파",
        setOf("인", "해") to "인해 파",
        setOf("묘", "오") to "묘오 파",
        setOf("신", "사") to "신사 파",
        setOf("술", "미") to "술미 파")

    val HAE: Map<Set<String>, String> = mapOf(
        setOf("자", "미") to "자미 해",
        setOf("축", "오") to "축오 해",
        setOf("인", "사") to "인사 해",
        setOf("묘", "진") to "묘진 해",
        setOf("신", "해") to "신해 해",
        setOf("유", "술") to "유술 해")

    val YUKHAP: Map<Set<String>, String> = mapOf(
        setOf("자", "축") to "자축 토합",
        setOf("인", "해") to "인해 목합",
        setOf("묘", "술") to "묘술 화합",
        setOf("진", "유") to "진유 금합",
        setOf("사", "신") to "사신 수합",
        setOf("오", "미") to "오미 토합")

    val SAMHYEONG: Map<Set<String>, String> = mapOf(
        setOf("인", "사", "신") to "인사신 삼형",
        setOf("축", "술", "미") to "축술미 삼형")

    /**
     * Holds the three two-branch subsets of each SAMHYEONG trio, plus 자묘.
     */
    val SANGHYEONG: Map<Set<String>, String> = mapOf(
        setOf("자", "묘") to "자묘 상형",
        setOf("인", "사") to "인사 상형",
        setOf("사", "신") to "사신 상형",
        setOf("인", "신") to "인신 상형",
        setOf("축", "술") to "축술 상형",
        setOf("술", "미") to "술미 상형",
        setOf("축", "미") to "축미 상형")

    /**
     * A plain set of branches with no labels, unlike the maps around it, so it answers only
     * membership.
     */
    val JAHYEONG: Set<String> = setOf("진", "오", "유", "해")

    val BANGHAP: Map<Set<String>, String> = mapOf(
        setOf("인", "묘", "진") to "인묘진 방합",
        setOf("사", "오", "미") to "사오미 방합",
        setOf("신", "유", "술") to "신유술 방합",
        setOf("해", "자", "축") to "해자축 방합")

    val SAMHAP: Map<Set<String>, String> = mapOf(
        setOf("인", "오", "술") to "인오술 화국",
        setOf("사", "유", "축") to "사유축 금국",
        setOf("신", "자", "진") to "신자진 수국",
        setOf("해", "묘", "미") to "해묘미 목국")

    /**
     * Lists all three two-branch subsets of each BANGHAP trio, not of the SAMHAP trios, and all
     * three share one label, so the label alone does not tell which pair matched. setOf("자", "축")
     * also keys YUKHAP, with a different label.
     */
    val BANHAP: Map<Set<String>, String> = mapOf(
        setOf("인", "묘") to "목반합",
        setOf("묘", "진") to "목반합",
        setOf("진", "인") to "목반합",
        setOf("사", "오") to "화반합",
        setOf("오", "미") to "화반합",
        setOf("미", "사") to "화반합",
        setOf("신", "유") to "금반합",
        setOf("유", "술") to "금반합",
        setOf("술", "신") to "금반합",
        setOf("해", "자") to "수반합",
        setOf("자", "축") to "수반합",
        setOf("축", "해") to "수반합")

    /**
     * Pairs each stem with the stem five places later in the order 갑 to 계, so each of the ten
     * stems appears exactly once.
     */
    val GANHAP: Map<Set<String>, String> = mapOf(
        setOf("갑", "기") to "갑기 토합",
        setOf("을", "경") to "을경 금합",
        setOf("병", "신") to "병신 수합",
        setOf("정", "임") to "정임 목합",
        setOf("무", "계") to "무계 화합")

    /**
     * Keys are the SAMHAP trios written as one string rather than the SAMHAP labels, and they are
     * reached through YEONJI_TO_SAMHAP. Each row rotates the same twelve labels so that 지살 falls
     * on the trio's first branch, 장성살 on its middle branch and 화개살 on its last. Example: branch 오
     * maps to "인오술", whose row gives "역마살" for 신.
     */
    val SINSAL_12: Map<String, Map<String, String>> = mapOf(
        "인오술" to mapOf(
            "해" to "겁살", "자" to "재살", "축" to "천살", "인" to "지살",
            "묘" to "년살", "진" to "월살", "사" to "망신살", "오" to "장성살",
            "미" to "반안살", "신" to "역마살", "유" to "육해살", "술" to "화개살"),
        "사유축" to mapOf(
            "인" to "겁살", "묘" to "재살", "진" to "천살", "사" to "지살",
            "오" to "년살", "미" to "월살", "신" to "망신살", "유" to "장성살",
            "술" to "반안살", "해" to "역마살", "자" to "육해살", "축" to "화개살"),
        "신자진" to mapOf(
            "사" to "겁살", "오" to "재살", "미" to "천살", "신" to "지살",
            "유" to "년살", "술" to "월살", "해" to "망신살", "자" to "장성살",
            "축" to "반안살", "인" to "역마살", "묘" to "육해살", "진" to "화개살"),
        "해묘미" to mapOf(
            "신" to "겁살", "유" to "재살", "술" to "천살", "해" to "지살",
            "자" to "년살", "축" to "월살", "인" to "망신살", "묘" to "장성살",
            "진" to "반안살", "사" to "역마살", "오" to "육해살", "미" to "화개살"))

    /**
     * Maps every branch to the trio string that contains it; the values must match the SINSAL_12
     * keys character for character.
     */
    val YEONJI_TO_SAMHAP: Map<String, String> = mapOf(
        "인" to "인오술", "오" to "인오술", "술" to "인오술",
        "사" to "사유축", "유" to "사유축", "축" to "사유축",
        "신" to "신자진", "자" to "신자진", "진" to "신자진",
        "해" to "해묘미", "묘" to "해묘미", "미" to "해묘미")

    /**
     * Keys are SOON_LIST entries, and each pair is the two branches absent from that run of ten in
     * GANJI_60. For example, 갑자순 covers 갑자 through 계유, which use branches 자 to 유, leaving 술 and 해.
     */
    val GONGMANG: Map<String, Pair<String, String>> = mapOf(
        "갑자순" to Pair("술", "해"),
        "갑술순" to Pair("신", "유"),
        "갑신순" to Pair("오", "미"),
        "갑오순" to Pair("진", "사"),
        "갑진순" to Pair("인", "묘"),
        "갑인순" to Pair("자", "축"))

    /**
     * Entry i pairs stem i mod 10, counted from 갑, with branch i mod 12, counted from 자, so index
     * 10 is 갑술.
     */
    val GANJI_60: List<String> = listOf(
        "갑자", "을축", "병인", "정묘", "무진", "기사", "경오", "신미", "임신", "계유",
        "갑술", "을해", "병자", "정축", "무인", "기묘", "경진", "신사", "임오", "계미",
        "갑신", "을유", "병술", "정해", "무자", "기축", "경인", "신묘", "임진", "계사",
        "갑오", "을미", "병신", "정유", "무술", "기해", "경자", "신축", "임인", "계묘",
        "갑진", "을사", "병오", "정미", "무신", "기유", "경술", "신해", "임자", "계축",
        "갑인", "을묘", "병진", "정사", "무오", "기미", "경신", "신유", "임술", "계해")

    /**
     * Entry k names the run of GANJI_60 indices 10k to 10k+9, since index 10k is that 갑 entry. For
     * example, 병인 at index 2 falls in 갑자순, and 갑오 at index 30 starts 갑오순.
     */
    val SOON_LIST: List<String> = listOf(
        "갑자순",
        "갑술순",
        "갑신순",
        "갑오순",
        "갑진순",
        "갑인순")

}
