package com.telnetro.readingsystem.base

/**
 * The content blocks of a reader document.
 */
interface ContentBlockTree {
    val contentBlocks: List<ContentBlock>

    fun getContentBlockById(id: Int): ContentBlock?
}
