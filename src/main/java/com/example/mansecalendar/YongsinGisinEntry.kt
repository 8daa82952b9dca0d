package com.example.mansecalendar

/**
 * oheang is the element of the yongsin or gisin, such as "목".
 */
data class YongsinGisinEntry(val oheang: String)
