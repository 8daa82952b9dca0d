/*
 * Three levels, STRONG, MEDIUM and WEAK, with ordinals in that order.
 */
package com.example.mansecalendar

enum class RelationTier {
    STRONG,
    MEDIUM,
    WEAK
}
