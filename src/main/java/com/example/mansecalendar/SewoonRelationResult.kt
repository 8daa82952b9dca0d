/*
 * Holds the year ganji as given and its relations, sorted by tier.
 */
package com.example.mansecalendar

data class SewoonRelationResult(
    val sewoon: String?,
    val relations: List<RelationDetail>
)
