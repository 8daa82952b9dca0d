/*
 * Immutable data class grouping an ilgan result, two integer tallies, a strength label and two
 * optional entries.
 */
package com.example.mansecalendar

data class YongsinGisinResult(
    val ilgan: Char,
    val ilganOheang: String,
    val bigeopInseong: Int,
    val siksangJaeseongGwanseong: Int,
    val strength: String,
    val yongsin: YongsinGisinEntry?,
    val gisin: YongsinGisinEntry?
)
