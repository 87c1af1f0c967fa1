package com.telnetro.readingsystem.base

/**
 * A range of text in a [ContentBlock]: [charLength] characters from [charOffset].
 */
interface ContentBlockTarget {
    val anchorPoint: ContentBlockTargetAnchorPoint

    val charLength: Int

    val charOffset: Int

    val contentBlock: ContentBlock

    val readerDocumentIndexInSpine: Int
}
