package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * When calling the [VisiblePage.fetchRectsForVisibleContent] method, some basic options about the
 * expected return values can be set.
 */
public data class VisibleContentRectsOptions(public val includeNodeData: Boolean = false) {
  /**
   * Writes a field into an object the caller has already opened and will close.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("includeNodeData")
    generator.writeBoolean(this.includeNodeData)
  }

  public companion object {
    public fun parse(node: ObjectNode): VisibleContentRectsOptions {
      // A missing field falls back to false, the same as the constructor default.
      var includeNodeData: Boolean? = node.get("includeNodeData")?.asBoolean()
      return VisibleContentRectsOptions(
          includeNodeData = includeNodeData ?: false)
    }
  }
}
