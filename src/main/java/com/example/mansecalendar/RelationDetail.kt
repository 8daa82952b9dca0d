package com.example.mansecalendar

data class RelationDetail(
    val name: String,
    val tier: RelationTier,
    val branches: List<RelationBranch>,
    val touchesYongsin: Boolean,   // 용신 글자와 연결되는 관계 여부
    val touchesGisin: Boolean      // 기신 글자와 연결되는 관계 여부
)
