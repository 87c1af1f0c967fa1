/*
 * Lists each kind of content block and maps it to and from the JSON string held in value. parse
 * looks up the node's text in a table built lazily on first use, and serialize writes value back
 * as a plain JSON string. Every entry's value equals its constant name, so HEADING2 appears in
 * JSON as "HEADING2".
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ContentBlockDataBlockType(val value: String) {
    ARTICLE("ARTICLE"),
    ASIDE("ASIDE"),
    AUDIO("AUDIO"),
    BLOCK_QUOTE("BLOCK_QUOTE"),
    DESCRIPTION_DEFINITION("DESCRIPTION_DEFINITION"),
    DESCRIPTION_LIST("DESCRIPTION_LIST"),
    DESCRIPTION_TERM("DESCRIPTION_TERM"),
    FIGURE("FIGURE"),
    GENERIC("GENERIC"),
    HEADING1("HEADING1"),
    HEADING2("HEADING2"),
    HEADING3("HEADING3"),
    HEADING4("HEADING4"),
    HEADING5("HEADING5"),
    HEADING6("HEADING6"),
    IMAGE("IMAGE"),
    LIST_ITEM("LIST_ITEM"),
    MATHML("MATHML"),
    MATHML_ERROR("MATHML_ERROR"),
    MATHML_FRACTION("MATHML_FRACTION"),
    MATHML_IDENTIFIER("MATHML_IDENTIFIER"),
    MATHML_MULTISCRIPT("MATHML_MULTISCRIPT"),
    MATHML_NUMERIC("MATHML_NUMERIC"),
    MATHML_OPERATOR("MATHML_OPERATOR"),
    MATHML_OVERSCRIPT("MATHML_OVERSCRIPT"),
    MATHML_PADDED("MATHML_PADDED"),
    MATHML_PHANTOM("MATHML_PHANTOM"),
    MATHML_ROOT("MATHML_ROOT"),
    MATHML_ROW("MATHML_ROW"),
    MATHML_SEMANTICS("MATHML_SEMANTICS"),
    MATHML_SPACE("MATHML_SPACE"),
    MATHML_SQUARE_ROOT("MATHML_SQUARE_ROOT"),
    MATHML_STRING("MATHML_STRING"),
    MATHML_STYLE("MATHML_STYLE"),
    MATHML_SUBSCRIPT("MATHML_SUBSCRIPT"),
    MATHML_SUBSUP_SCRIPT("MATHML_SUBSUP_SCRIPT"),
    MATHML_SUPERSCRIPT("MATHML_SUPERSCRIPT"),
    MATHML_TABLE("MATHML_TABLE"),
    MATHML_TABLE_CELL("MATHML_TABLE_CELL"),
    MATHML_TABLE_ROW("MATHML_TABLE_ROW"),
    MATHML_TEXT("MATHML_TEXT"),
    MATHML_UNDERSCRIPT("MATHML_UNDERSCRIPT"),
    MATHML_UNDER_OVERSCRIPT("MATHML_UNDER_OVERSCRIPT"),
    ORDERED_LIST("ORDERED_LIST"),
    PARAGRAPH("PARAGRAPH"),
    PREFORMATTED("PREFORMATTED"),
    SECTION("SECTION"),
    TABLE("TABLE"),
    TABLE_BODY("TABLE_BODY"),
    TABLE_CELL("TABLE_CELL"),
    TABLE_FOOTER("TABLE_FOOTER"),
    TABLE_HEADER("TABLE_HEADER"),
    TABLE_ROW("TABLE_ROW"),
    TEXT("TEXT"),
    UNORDERED_LIST("UNORDERED_LIST"),
    VIDEO("VIDEO"),
    ;

    companion object {

        /**
         * Built once, on first access, from all entries and keyed by value. A new entry must have
         * its own value string: if two entries shared one, the later entry would overwrite the
         * earlier in this table and parse would never return the earlier one.
         */
        private val valueMapper: HashMap<String, ContentBlockDataBlockType> by lazy {
            val result = HashMap<String, ContentBlockDataBlockType>()
            for (entry in ContentBlockDataBlockType.values()) {
                result[entry.value] = entry
            }
            result
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ContentBlockDataBlockType {
            // Matching uses asText, so it is exact and case-sensitive. "PARAGRAPH" succeeds, while
            // "paragraph" or a JSON null fails, and the error message shows the node as JSON.
            val value = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentBlockDataBlockType: '${node}'")
            return value
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
