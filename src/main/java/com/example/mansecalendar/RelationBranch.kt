/*
 * Immutable pair of a label string and one jiji Char, compared by value.
 */
package com.example.mansecalendar

data class RelationBranch(val label: String, val jiji: Char)
