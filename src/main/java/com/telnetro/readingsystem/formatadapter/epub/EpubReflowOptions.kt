package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Configuration options used when processing EPUB content.
 */
data class EpubReflowOptions(
  val plugins: EpubReflowPluginOptions = EpubReflowPluginOptions(),

  /**
   * Remove bottom margins on fragmented elements if the margin is moved to another element after a fragmentation point
   * (such as a page-break)
   */
  val removeBottomMarginsOnFragmentedElements: Boolean = true,

  /**
   * Remove top margins on fragmented elements if the margin is moved to another element before a fragmentation point
   * (such as a page-break)
   */
  val removeTopMarginsOnFragmentedElements: Boolean = true
) {
  fun serialize(generator: JsonGenerator) {
    // plugins.serialize writes only fields, so its object is opened and closed here.
    generator.writeFieldName("plugins")
    generator.writeStartObject()
    plugins.serialize(generator)
    generator.writeEndObject()

    generator.writeFieldName("removeBottomMarginsOnFragmentedElements")
    generator.writeBoolean(removeBottomMarginsOnFragmentedElements)

    generator.writeFieldName("removeTopMarginsOnFragmentedElements")
    generator.writeBoolean(removeTopMarginsOnFragmentedElements)
  }

  companion object {
    fun parse(node: ObjectNode): EpubReflowOptions {
      val pluginsNode = node.get("plugins")
      val plugins: EpubReflowPluginOptions
      // A missing "plugins" uses the defaults; a non-object value throws instead of being silently
      // replaced.
      if (pluginsNode == null) {
        plugins = EpubReflowPluginOptions()
      } else if (pluginsNode is ObjectNode) {
        plugins = EpubReflowPluginOptions.parse(pluginsNode)
      } else {
        throw IOException("JsonParser: Expected an object when parsing EpubReflowPluginOptions. Actual: $pluginsNode")
      }

      val removeBottomMarginsOnFragmentedElementsNode = node.get("removeBottomMarginsOnFragmentedElements")
      // Absent means true, matching the constructor default; present values use asBoolean coercion
      // and do not fail.
      val removeBottomMarginsOnFragmentedElements = if (removeBottomMarginsOnFragmentedElementsNode == null) {
        true
      } else {
        removeBottomMarginsOnFragmentedElementsNode.asBoolean()
      }

      val removeTopMarginsOnFragmentedElementsNode = node.get("removeTopMarginsOnFragmentedElements")
      // Same rule as the bottom-margin flag: absent gives true.
      val removeTopMarginsOnFragmentedElements = if (removeTopMarginsOnFragmentedElementsNode == null) {
        true
      } else {
        removeTopMarginsOnFragmentedElementsNode.asBoolean()
      }

      return EpubReflowOptions(
        plugins = plugins,
        removeBottomMarginsOnFragmentedElements = removeBottomMarginsOnFragmentedElements,
        removeTopMarginsOnFragmentedElements = removeTopMarginsOnFragmentedElements
      )
    }
  }
}
