package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * This object describes a set of CSS values used when rendering a title page.
 * It contains the CSS values for each layout that a book item can be rendered with in the reading system.
 *
 * @property scroll The CSS value to use for the scrolled style continuous flow layout.
 * @property singlePage The CSS value to use for the paginated single-page view.
 * @property spreadCenter The CSS value to use for the center page in a paginated two page spread view.
 * @property spreadLeft The CSS value to use for the left page in a paginated two page spread view.
 * @property spreadRight The CSS value to use for the right page in a paginated two page spread view.
 */
public data class TitlePageContainerOptions (
    public val scroll: String? = null,
    public val singlePage: String? = null,
    public val spreadCenter: String? = null,
    public val spreadLeft: String? = null,
    public val spreadRight: String? = null

) {

    @Suppress("DuplicatedCode")
    public companion object {
        /**
         * A missing key and an explicit JSON null both give null, so either input parses the same.
         * Other values are read with asText, so a number such as 5 becomes "5" rather than being
         * rejected.
         */
        public fun parse(node: ObjectNode): TitlePageContainerOptions {
            val scroll = node.get("scroll")?.let { x ->
                (if (x.isNull) {
                    null
                }
                else {
                    x.asText()
                })
            }
            val singlePage = node.get("singlePage")?.let { x ->
                (if (x.isNull) {
                    null
                }
                else {
                    x.asText()
                })
            }
            val spreadCenter = node.get("spreadCenter")?.let { x ->
                (if (x.isNull) {
                    null
                }
                else {
                    x.asText()
                })
            }
            val spreadLeft = node.get("spreadLeft")?.let { x ->
                (if (x.isNull) {
                    null
                }
                else {
                    x.asText()
                })
            }
            val spreadRight = node.get("spreadRight")?.let { x ->
                (if (x.isNull) {
                    null
                }
                else {
                    x.asText()
                })
            }

            return TitlePageContainerOptions(
                scroll = scroll,
                singlePage = singlePage,
                spreadCenter = spreadCenter,
                spreadLeft = spreadLeft,
                spreadRight = spreadRight,
            )
        }
    }

    /**
     * Every field is always written, with an explicit JSON null when unset, so the output has all
     * five keys. Parsing it back gives an equal object because null and missing parse alike. The
     * caller opens and closes the enclosing object.
     */
    public fun serialize(generator: JsonGenerator) {
        if (this.scroll != null) {
            generator.writeFieldName("scroll")
            generator.writeString(this.scroll)
        }
        else {
            // writeNullField writes the name and the null together, so no separate writeFieldName
            // is needed.
            generator.writeNullField("scroll")
        }
        if (this.singlePage != null) {
            generator.writeFieldName("singlePage")
            generator.writeString(this.singlePage)
        }
        else {
            generator.writeNullField("singlePage")
        }
        if (this.spreadCenter != null) {
            generator.writeFieldName("spreadCenter")
            generator.writeString(this.spreadCenter)
        }
        else {
            generator.writeNullField("spreadCenter")
        }
        if (this.spreadLeft != null) {
            generator.writeFieldName("spreadLeft")
            generator.writeString(this.spreadLeft)
        }
        else {
            generator.writeNullField("spreadLeft")
        }
        if (this.spreadRight != null) {
            generator.writeFieldName("spreadRight")
            generator.writeString(this.spreadRight)
        }
        else {
            generator.writeNullField("spreadRight")
        }
    }
}
