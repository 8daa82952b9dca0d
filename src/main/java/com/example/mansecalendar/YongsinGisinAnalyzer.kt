package com.example.mansecalendar

class YongsinGisinAnalyzer {

    /**
     * 신강 when 비겁·인성 outnumber 식상·재성·관성, else 신약. 신강: the yongsin is the element the day
     * stem's element generates, the gisin the one that generates it; 신약: the reverse.
     */
    fun analyze(ilgan: Char, sipsinCount: Map<String, Int>): YongsinGisinResult {
        val ilganOheang = SajuSchema.OHEANG.getValue(ilgan.toString())
        fun sum(names: List<String>) = names.sumOf { sipsinCount[it] ?: 0 }
        val bigeopInseong = sum(listOf("비견", "겁재", "편인", "정인"))
        val siksangJaeseongGwanseong = sum(listOf("식신", "상관", "편재", "정재", "편관", "정관"))
        val strength = if (bigeopInseong > siksangJaeseongGwanseong) "신강" else "신약"

        val generated = SajuSchema.SANG_SAENG.firstOrNull { it.source == ilganOheang }?.target
        val generator = SajuSchema.SANG_SAENG.firstOrNull { it.target == ilganOheang }?.source
        val (yongsin, gisin) = if (strength == "신강") generated to generator else generator to generated

        return YongsinGisinResult(
            ilgan, ilganOheang, bigeopInseong, siksangJaeseongGwanseong, strength,
            yongsin?.let { YongsinGisinEntry(it) }, gisin?.let { YongsinGisinEntry(it) }
        )
    }
}
