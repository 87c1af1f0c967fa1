/*
 * Represents one navigation entry that may hold further entries, and converts that tree to and
 * from JSON recursively. serialize writes the entry's fields into an object the caller has opened
 * and calls itself for each child inside a new object. The companion's parse works the same way,
 * reading 'children' before the other keys. Nullable properties are written as explicit JSON
 * nulls, and parse requires every key to be present.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class WebClientReaderPublicationNavigationItemData(
    val children: List<WebClientReaderPublicationNavigationItemData>,
    val href: String?,
    val id: Int,
    val isTargetingReaderDocumentInSpine: Boolean,
    val locator: SimpleLocatorData?,
    val parentId: Int?,
    val textContent: String
) {

    /**
     * Fields are written in the order children, href, id, isTargetingReaderDocumentInSpine,
     * locator, parentId, textContent. Recursion follows the tree, so a deep chain of children
     * leads to equally deep calls.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        this.children.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        when (val value = this.href) {
            null -> {
                generator.writeNullField("href")
            }
            else -> {
                generator.writeFieldName("href")
                generator.writeString(value)
            }
        }
        generator.writeFieldName("id")
        generator.writeNumber(this.id)
        generator.writeFieldName("isTargetingReaderDocumentInSpine")
        generator.writeBoolean(this.isTargetingReaderDocumentInSpine)
        // This method supplies the braces around the fields that SimpleLocatorData.serialize
        // writes, so the locator appears as a nested object.
        when (val value = this.locator) {
            null -> {
                generator.writeNullField("locator")
            }
            else -> {
                generator.writeFieldName("locator")
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }
        }
        // Writing null explicitly keeps the 'parentId' key present, which parse requires.
        when (val value = this.parentId) {
            null -> {
                generator.writeNullField("parentId")
            }
            else -> {
                generator.writeFieldName("parentId")
                generator.writeNumber(value)
            }
        }
        generator.writeFieldName("textContent")
        generator.writeString(this.textContent)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebClientReaderPublicationNavigationItemData {
            val childrenNode = node.get("children") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemData: 'children'")
            val children = mutableListOf<WebClientReaderPublicationNavigationItemData>()
            // Children are parsed depth-first before this entry's own fields, so an error in a
            // nested entry is reported before a missing key on this one.
            for (item in childrenNode) {
                children.add(when (item) {
                    is ObjectNode -> WebClientReaderPublicationNavigationItemData.parse(item)
                    else -> throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationItemData. Actual: ${item}")
                })
            }
            val hrefNode = node.get("href") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemData: 'href'")
            // Null becomes null, and any other value goes through asText, so a number such as 12
            // becomes the string "12".
            val href = if (hrefNode.isNull) null else hrefNode.asText()
            val idNode = node.get("id") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemData: 'id'")
            val id = idNode.asInt()
            val isTargetingReaderDocumentInSpineNode = node.get("isTargetingReaderDocumentInSpine") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemData: 'isTargetingReaderDocumentInSpine'")
            // asBoolean returns false for a value it cannot read as a boolean, so a malformed flag
            // becomes false rather than throwing.
            val isTargetingReaderDocumentInSpine = isTargetingReaderDocumentInSpineNode.asBoolean()
            val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemData: 'locator'")
            // Only null or an object is accepted here, and a string or array locator throws,
            // unlike the lenient text and number fields.
            val locator = when {
                locatorNode.isNull -> null
                locatorNode is ObjectNode -> SimpleLocatorData.parse(locatorNode)
                else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
            }
            val parentIdNode = node.get("parentId") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemData: 'parentId'")
            // parentId is taken as given and never checked against the id of the entry that
            // contains this one.
            val parentId = if (parentIdNode.isNull) null else parentIdNode.asInt()
            val textContentNode = node.get("textContent") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemData: 'textContent'")
            val textContent = textContentNode.asText()
            return WebClientReaderPublicationNavigationItemData(children, href, id, isTargetingReaderDocumentInSpine, locator, parentId, textContent)
        }
    }
}
