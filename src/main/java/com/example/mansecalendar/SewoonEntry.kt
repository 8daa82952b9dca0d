/*
 * One year's entry with its ganji, age, optional daewoon ganji and relations.
 */
package com.example.mansecalendar

data class SewoonEntry(
    val year: Int,
    val ganji: String,
    val age: Int,
    val daewoonGanji: String?,
    val relations: List<RelationDetail>
)
