/*
 * Holds one linked resource of a manifest, reads it from a Jackson ObjectNode and converts it into
 * the library's WpLinkedResourceData. LinkedResourceParser.parse reads the node key by key and
 * recurses into the alternate array, so each alternate becomes a nested LinkedResource. It raises
 * IOException when an element that must be an object is not, or when url is absent. The resulting
 * value compares and hashes on all ten fields, and toResource walks the same recursion to build
 * the library type.
 */
package app.manifest

import com.telnetro.core.publication.wp.WpLinkedResourceData
import com.telnetro.core.publication.wp.WpLocalizableString
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.type.MapType
import java.io.IOException

/**
 * Only url is non-null, so every other field may be absent; duration and url are var and can be
 * reassigned after parsing.
 */
class LinkedResource(
    val alternates: List<LinkedResource>?,
    val description: WpLocalizableString?,
    var duration: String?,
    val encodingFormat: String?,
    val extraProperties: Map<String, String>?,
    val integrity: String?,
    val name: List<WpLocalizableString>?,
    val rel: List<String>?,
    val type: List<String>?,
    var url: String
) {

    /**
     * Equal only when every field matches; comparing alternates applies this same method to each
     * nested LinkedResource, so whole alternate trees are compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedResource) return false

        if (alternates != other.alternates) return false
        if (description != other.description) return false
        if (duration != other.duration) return false
        if (encodingFormat != other.encodingFormat) return false
        if (extraProperties != other.extraProperties) return false
        if (integrity != other.integrity) return false
        if (name != other.name) return false
        if (rel != other.rel) return false
        if (type != other.type) return false
        if (url != other.url) return false

        return true
    }

    /**
     * Folds the fields with multiplier 31 in declaration order, null counting as 0, so it agrees
     * with equals. Example: with only url "a" set, the nine nullable fields leave 0, then 31*0 +
     * 97 = 97.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (alternates?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (encodingFormat?.hashCode() ?: 0)
        result = 31 * result + (extraProperties?.hashCode() ?: 0)
        result = 31 * result + (integrity?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (rel?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "WpLinkedResourceDataInternal(alternate=$alternates, description=$description, duration=$duration, encodingFormat=$encodingFormat, extraProperties=$extraProperties, integrity=$integrity, name=$name, rel=$rel, type=$type, url=$url)"
    }

    /**
     * Copies fields one to one and converts alternates recursively; a null alternates list stays
     * null rather than becoming empty.
     */
    fun toResource(): WpLinkedResourceData {
        return WpLinkedResourceData(
            alternates?.map { it.toResource() },
            description,
            duration,
            encodingFormat,
            extraProperties,
            integrity,
            name,
            rel,
            type,
            url
        )
    }

    object LinkedResourceParser {
        /**
         * Recursively parse a `LinkedResource` object from the source node.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): LinkedResource {

            // The JSON key is alternate while the field is alternates. A missing key gives null;
            // otherwise each element must be an object and is parsed recursively, so nesting depth
            // follows the input.
            val alternate: List<LinkedResource>? = node.get("alternate")?.let { alternateNode ->
                alternateNode.map { node ->
                    if (node !is ObjectNode) {
                        throw IOException(
                            appendJson(
                                "JsonParser: Expected an object when parsing WpLinkedResourceDataInternal. Actual: ",
                                node
                            )
                        )
                    }

                    parse(node)
                }
            }

            // Any non-object description, including an explicit JSON null (which get returns as a
            // node), aborts parsing.
            val description: WpLocalizableString? = node.get("description")?.let { descriptionNode ->
                if (descriptionNode !is ObjectNode) {
                    throw IOException(
                        appendJson(
                            "JsonParser: Expected an object when parsing WpLocalizableString. Actual: ",
                            descriptionNode
                        )
                    )
                }
                WpLocalizableString.parse(descriptionNode)
            }

            // Scalars are read with asText, so a number such as 3 becomes the string 3.
            val duration: String? = node.get("duration")?.asText()

            val encodingFormat: String? = node.get("encodingFormat")?.asText()

            // A new ObjectMapper is built on each call; numbers and booleans are coerced to text,
            // while a failed conversion surfaces as Jackson's IllegalArgumentException, not
            // IOException.
            val extraProperties: Map<String, String>? =
                node.get("extraProperties")?.let { extraPropertiesNode ->
                    val objectMapper = ObjectMapper()
                    val mapType: MapType = objectMapper.typeFactory.constructMapType(
                        MutableMap::class.java, String::class.java, String::class.java
                    )
                    // A JSON null converts to null and is reported as IOException here.
                    objectMapper.convertValue<Map<String, String>>(extraPropertiesNode, mapType) ?: throw IOException(
                        "JsonParser: Expected a map when parsing extraProperties."
                    )
                }

            val integrity: String? = node.get("integrity")?.asText()

            val name: List<WpLocalizableString>? = node.get("name")?.let { nameNode ->
                nameNode.map { node ->
                    if (node !is ObjectNode) {
                        throw IOException(
                            appendJson(
                                "JsonParser: Expected an object when parsing WpLocalizableString. Actual: ",
                                node
                            )
                        )
                    }
                    WpLocalizableString.parse(node)
                }
            }

            // rel and type iterate their node, so only an array yields entries: "type":
            // "text/html" iterates nothing and gives an empty list, while ["a", "b"] gives both
            // texts.
            val rel: List<String>? = node.get("rel")?.map { it.asText() }

            val types: List<String>? = node.get("type")?.map { it.asText() }

            // url is the one required key; the !! relies on asText returning a string for any
            // present node.
            val url: String = (node.get("url")
                ?: throw IOException("JsonParser: Property missing when parsing WpLinkedResourceDataInternal: 'url'"))
                .asText()!!

            return LinkedResource(
                alternate,
                description,
                duration,
                encodingFormat,
                extraProperties,
                integrity,
                name,
                rel,
                types,
                url
            )
        }
    }
}
