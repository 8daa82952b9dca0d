/*
 * Finds the branch relations that a year's ganji forms against a four-pillar chart and an optional
 * decade ganji. analyze puts the four chart branches, the decade branch and the year branch into
 * one labeled list. It runs pair, self-punishment and three-branch checks over that list, then
 * removes repeated names and orders the results by tier. Every check uses buildDetail to flag
 * whether the branches involved carry the given yongsin or gisin element.
 */
package com.example.mansecalendar

class SewoonRelationAnalyzer {

    fun analyze(
        saju8: Saju8,
        daewoonGanji: String?,
        sewoonGanji: String?,
        yongsinOheang: String? = null,
        gisinOheang: String? = null
    ): SewoonRelationResult {

        // A missing or malformed year ganji returns an empty relation list, not an error, and the
        // raw string is still kept in the result.
        if (sewoonGanji == null || sewoonGanji.length != 2) {
            return SewoonRelationResult(sewoonGanji, emptyList())
        }

        val sewoonJi = sewoonGanji[1]

        val labeled = mutableListOf<RelationBranch>(
            RelationBranch("년지", saju8.year.second),
            RelationBranch("월지", saju8.month.second),
            RelationBranch("일지", saju8.day.second),
            RelationBranch("시지", saju8.hour.second)
        )

        // A decade ganji that is null or not exactly two characters is left out, so relations then
        // involve only chart branches and the year branch.
        if (daewoonGanji != null && daewoonGanji.length == 2) {
            labeled.add(RelationBranch("대운", daewoonGanji[1]))
        }

        // The year branch goes into the list itself, so the pair and trio checks treat it like any
        // other position.
        labeled.add(RelationBranch("세운", sewoonJi))

        val details = mutableListOf<RelationDetail>()

        details.addAll(checkPairRelations(labeled, sewoonJi, yongsinOheang, gisinOheang))
        details.addAll(checkSelfHyeong(labeled, sewoonJi, yongsinOheang, gisinOheang))
        details.addAll(checkThreeRelations(labeled, sewoonJi, yongsinOheang, gisinOheang))

        // distinctBy keeps the first detail for each name, so pair findings win over later ones
        // with the same name. sortedBy is stable and follows RelationTier's declaration order.
        val deduplicated = details
            .distinctBy { it.name }
            .sortedBy { it.tier.ordinal }

        return SewoonRelationResult(sewoonGanji, deduplicated)
    }

    private fun checkPairRelations(
        labeled: List<RelationBranch>,
        sewoonJi: Char,
        yongsinOheang: String?,
        gisinOheang: String?
    ): List<RelationDetail> {

        val findings = mutableListOf<RelationDetail>()

        val pairRules = listOf(
            SajuSchema.CHUNG to RelationTier.STRONG,
            SajuSchema.SANGHYEONG to RelationTier.STRONG,
            SajuSchema.YUKHAP to RelationTier.MEDIUM,
            SajuSchema.BANHAP to RelationTier.MEDIUM,
            SajuSchema.PA to RelationTier.WEAK,
            SajuSchema.HAE to RelationTier.WEAK
        )

        for (i in labeled.indices) {
            for (j in (i + 1) until labeled.size) {

                val a = labeled[i]
                val b = labeled[j]

                // A pair is checked when either side has the same character as the year branch, so
                // a chart branch equal to it also forms pairs with the other chart branches.
                if (sewoonJi != a.jiji && sewoonJi != b.jiji) continue

                // An unordered set makes the lookup independent of which position comes first, and
                // two equal characters collapse to a one-element set.
                val key = setOf(a.jiji.toString(), b.jiji.toString())

                for ((rule, tier) in pairRules) {
                    val name = rule[key] ?: continue

                    findings.add(
                        buildDetail(
                            name = name,
                            tier = tier,
                            branches = listOf(a, b),
                            yongsinOheang = yongsinOheang,
                            gisinOheang = gisinOheang
                        )
                    )
                }
            }
        }

        return findings
    }

    private fun checkSelfHyeong(
        labeled: List<RelationBranch>,
        sewoonJi: Char,
        yongsinOheang: String?,
        gisinOheang: String?
    ): List<RelationDetail> {

        val findings = mutableListOf<RelationDetail>()
        // sameJi always holds the year entry itself, so a size of 2 or more means another position
        // repeats the year branch; a day branch equal to it, for example, gives two entries.
        val sameJi = labeled.filter { it.jiji == sewoonJi }

        if (sewoonJi.toString() in SajuSchema.JAHYEONG && sameJi.size >= 2) {
            findings.add(
                buildDetail(
                    name = "${sewoonJi}${sewoonJi} 자형",
                    tier = RelationTier.STRONG,
                    branches = sameJi,
                    yongsinOheang = yongsinOheang,
                    gisinOheang = gisinOheang
                )
            )
        }

        return findings
    }

    private fun checkThreeRelations(
        labeled: List<RelationBranch>,
        sewoonJi: Char,
        yongsinOheang: String?,
        gisinOheang: String?
    ): List<RelationDetail> {

        val findings = mutableListOf<RelationDetail>()

        val trioRules = listOf(
            SajuSchema.SAMHYEONG to RelationTier.STRONG,
            SajuSchema.BANGHAP to RelationTier.MEDIUM,
            SajuSchema.SAMHAP to RelationTier.MEDIUM
        )

        // The set includes the decade and year branches, so a trio can be completed across the
        // chart, the decade and the year.
        val sajuJijiSet = labeled.map { it.jiji.toString() }.toSet()

        for ((rule, tier) in trioRules) {
            for ((members, name) in rule) {

                if (sewoonJi.toString() !in members) continue
                if (!sajuJijiSet.containsAll(members)) continue

                // Each member maps to the first labeled position that holds it, so a repeated
                // branch appears only once.
                val branches = members.mapNotNull { ch ->
                    labeled.firstOrNull { it.jiji.toString() == ch }
                }

                findings.add(
                    buildDetail(
                        name = name,
                        tier = tier,
                        branches = branches,
                        yongsinOheang = yongsinOheang,
                        gisinOheang = gisinOheang
                    )
                )
            }
        }

        return findings
    }

    private fun buildDetail(
        name: String,
        tier: RelationTier,
        branches: List<RelationBranch>,
        yongsinOheang: String?,
        gisinOheang: String?
    ): RelationDetail {

        // These OHEANG lookups use get, so a branch missing from the map contributes null instead
        // of throwing.
        val oheangSet = branches.map {
            SajuSchema.OHEANG[it.jiji.toString()]
        }.toSet()

        val hasYongsin = yongsinOheang != null && yongsinOheang in oheangSet
        val hasGisin = gisinOheang != null && gisinOheang in oheangSet

        return RelationDetail(
            name,
            tier,
            branches,
            hasYongsin,
            hasGisin
        )
    }
}
