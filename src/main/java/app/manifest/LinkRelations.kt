/*
 * Reports whether a resource's rel list holds a relation; only the rels are lowercased, so a
 * mixed-case argument never matches, and a null list gives false.
 */
package app.manifest

import com.telnetro.core.publication.wp.WpLinkedResourceData

object LinkRelations {
    fun hasRelation(linkedResource: WpLinkedResourceData, relation: String): Boolean {
        return linkedResource.rel?.any { it.lowercase() == relation }
            ?: false
    }

    fun hasRelation(linkedResource: LinkedResource, relation: String): Boolean {
        return linkedResource.rel?.any { it.lowercase() == relation }
            ?: false
    }
}
