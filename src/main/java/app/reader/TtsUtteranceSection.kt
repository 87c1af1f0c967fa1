/*
 * Holds one text-to-speech section: its order in the full data, character offset, text, skip flag
 * and source utterance.
 */
package app.reader

import com.telnetro.core.base.LocalizableString
import com.telnetro.readingsystem.base.TtsUtteranceData

internal data class TtsUtteranceSection(
    val sectionOrderInFullData: Int,
    val charOffset: Int,
    val text: LocalizableString,
    val shouldSkip: Boolean,
    val originTtsUtteranceData: TtsUtteranceData,
)
