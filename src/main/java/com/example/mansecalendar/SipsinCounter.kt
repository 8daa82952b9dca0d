/*
 * Counts how often each ten-god name occurs across the eight chart positions, skipping entries
 * named 일간.
 */
package com.example.mansecalendar

class SipsinCounter {

    fun count(sipsinResult: SipsinResult): Map<String, Int> {
        // The linked map keeps names in first-seen order: stems from year to hour, then branches.
        val counter = linkedMapOf<String, Int>()

        val allInfos = sipsinResult.cheongan.values + sipsinResult.jiji.values
        for (info in allInfos) {
            val name = info.sipsin
            if (name != "일간") {
                counter[name] = (counter[name] ?: 0) + 1
            }
        }

        return counter
    }
}
