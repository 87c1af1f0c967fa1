package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Page progression timeline related options.
 *
 * @property delayRecalculationUntilPagesVisible If `true`, this delays any recalculation of the timeline
 * until pages in the visible timeline range are recalculated. `true` by default
 * @property enabled If `true` enable page progression timeline calculation. `true` by default
 * @property forceCompleteRendition If `true`, this skips the partial rendition calculations and will always fully
 * render the publication. `false` by default
 */
public data class PageProgressionTimelineOptions
@JvmOverloads constructor(
    val delayRecalculationUntilPagesVisible: Boolean = true,
    val enabled: Boolean = true,
    val forceCompleteRendition: Boolean = false
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("delayRecalculationUntilPagesVisible")
        generator.writeBoolean(delayRecalculationUntilPagesVisible)
        generator.writeFieldName("enabled")
        generator.writeBoolean(enabled)
        generator.writeFieldName("forceCompleteRendition")
        generator.writeBoolean(forceCompleteRendition)
    }
    public companion object {
        /**
         * Each absent field takes its constructor default (true, true, false), so parsing an empty
         * object equals PageProgressionTimelineOptions(). Present values go through asBoolean,
         * which gives false for anything Jackson cannot read as a boolean, for example the string
         * "yes".
         */
        public fun parse(node: ObjectNode): PageProgressionTimelineOptions {
            val delayRecalculationUntilPagesVisibleNode = node.get("delayRecalculationUntilPagesVisible")
            val delayRecalculationUntilPagesVisible = if (delayRecalculationUntilPagesVisibleNode == null) true else {
                delayRecalculationUntilPagesVisibleNode.asBoolean()
            }
            val enabledNode = node.get("enabled")
            // The elvis form behaves the same as the if/else forms used for the other two fields.
            val enabled = enabledNode?.asBoolean() ?: true
            val forceCompleteRenditionNode = node.get("forceCompleteRendition")
            val forceCompleteRendition = if (forceCompleteRenditionNode == null) false else {
                forceCompleteRenditionNode.asBoolean()
            }
            return PageProgressionTimelineOptions(
                delayRecalculationUntilPagesVisible = delayRecalculationUntilPagesVisible,
                enabled = enabled,
                forceCompleteRendition = forceCompleteRendition
            )
        }
    }
}
