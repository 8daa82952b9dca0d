/*
 * Holds the empty branches, their joined text, and per-pillar hit flags.
 */
package com.example.mansecalendar

data class GongmangResult(
    val jijis: List<String>,
    val pairText: String,
    val hits: Map<String, Boolean>
)
