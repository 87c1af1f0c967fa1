/*
 * Defines a node in a tree of content blocks: its class, type, attributes, marks, text or resource
 * hrefs, its parent, children and owning tree, and a suspending lookup of a locator for a
 * character range inside it.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData

interface ContentBlock {
    val attributes: List<AttributeData>
    val blockClass: ContentBlockClass?
    val blockType: ContentBlockDataBlockType
    val children: List<ContentBlock>
    val id: Int
    val marks: List<ContentBlockMarkData>
    var ownerContentBlockTree: ContentBlockTree
    var parent: ContentBlock?
    val resourceHrefs: List<String>?
    val textContent: String?

    suspend fun fetchLocator(
        charOffset: Int = 0,
        charLength: Int? = null
    ): TelnetroResult<SimpleLocatorData>
}
