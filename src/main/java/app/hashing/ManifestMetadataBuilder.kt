/*
 * Turns a WpManifestData into a MileDexMetadata. buildData walks the manifest's fields in a fixed
 * order, converts each one into PublicationMetadataItem values tagged with an RdfaProperty, and
 * appends them through addItems. addItems keeps one flat list of all items plus the positions of
 * the identifier, inLanguage and nameProperty items, so the result carries indexes into `all`
 * rather than separate lists. The companion helpers build items from plain strings, localizable
 * strings, entities and linked resources. The builder keeps this state between calls, so a second
 * buildData on the same instance appends every item again and adds a second set of indexes.
 */
package app.hashing

import app.miledex.MileDexMetadata
import com.telnetro.core.base.LocalizableString
import com.telnetro.core.base.TextDirection
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.RdfaProperty
import com.telnetro.core.publication.wp.WpEntityData
import com.telnetro.core.publication.wp.WpLinkedResourceData
import com.telnetro.core.publication.wp.WpLocalizableString
import com.telnetro.core.publication.wp.WpLocalizableStringDirection
import com.telnetro.core.publication.wp.WpManifestData

internal class ManifestMetadataBuilder(
    private val manifestData: WpManifestData,
) {
    companion object {
        /**
         * Flattens entities into one item per localized name, in entity order and then name order;
         * an entity with an empty name list adds nothing. Example: two authors, the first with
         * names in two languages and the second with one, give three items.
         */
        private fun entityItems(property: MetadataProperty, entities: List<WpEntityData>): ArrayList<PublicationMetadataItem> {
            val entityItems = ArrayList<PublicationMetadataItem>()

            for (entity in entities) {
                val names = entity.name.map { localizableString -> localizedItem(property, localizableString) }
                entityItems.addAll(names)
            }

            return entityItems
        }

        /**
         * Gives one item per linked resource, carrying only link.url with no direction or
         * language, so an empty resource list yields no items.
         */
        private fun linkItems(property: MetadataProperty, linkedResources: List<WpLinkedResourceData>): ArrayList<PublicationMetadataItem> {
            return linkedResources.map { link ->
                PublicationMetadataItem(
                    value = LocalizableString(
                        direction = null,
                        language = null,
                        value = link.url
                    ),
                    side = null,
                    rdfaProperty = RdfaProperty(
                        property = property.propertyName,
                        prefix = property.vocabulary
                    ),
                    fragments = emptyList()
                )
            } as ArrayList<PublicationMetadataItem>
        }

        /**
         * Gives one plain item per string in input order; an empty list gives an empty result.
         */
        private fun stringItemLists(property: MetadataProperty, strings: List<String>): ArrayList<PublicationMetadataItem> {
            return strings.map { s -> stringItem(property, s) } as ArrayList<PublicationMetadataItem>
        }

        /**
         * LTR and RTL map to TextDirection; any other direction value, including null, leaves the
         * direction null, while the language and value are copied as given.
         */
        private fun localizedItem(property: MetadataProperty, localizableString: WpLocalizableString): PublicationMetadataItem {
            val direction = when (localizableString.direction) {
                WpLocalizableStringDirection.LTR -> TextDirection.LTR
                WpLocalizableStringDirection.RTL -> TextDirection.RTL
                else -> null
            }

            return PublicationMetadataItem(
                value = LocalizableString(
                    direction = direction,
                    language = localizableString.language,
                    value = localizableString.value
                ),
                side = null,
                rdfaProperty = RdfaProperty(
                    property = property.propertyName,
                    prefix = property.vocabulary
                ),
                fragments = emptyList()
            )
        }

        /**
         * Shape shared by single-valued string fields: the value has no direction or language, and
         * it is tagged with the property's propertyName and its vocabulary as the prefix.
         */
        private fun stringItem(
            property: MetadataProperty,
            s: String
        ): PublicationMetadataItem {
            return PublicationMetadataItem(
                value = LocalizableString(
                    direction = null,
                    language = null,
                    value = s
                ),
                side = null,
                rdfaProperty = RdfaProperty(
                    property = property.propertyName,
                    prefix = property.vocabulary
                ),
                fragments = emptyList()
            )
        }
    }


    /**
     * Position the next added item will take in items; it is incremented once per appended item,
     * so it always equals items.size between calls and the recorded indexes point into the list
     * returned as `all`.
     */
    private var itemCount: Int = 0

    private val items: ArrayList<PublicationMetadataItem> = ArrayList()
    /**
     * Positions of identifier items within items; inLanguageIndexes and nameIndexes follow the
     * same rule for their properties and feed languages and titles.
     */
    private val identifierIndexes: ArrayList<Int> = ArrayList()
    private val identifierItems: ArrayList<PublicationMetadataItem> = ArrayList()
    private val inLanguageIndexes: ArrayList<Int> = ArrayList()
    private val inLanguageItems: ArrayList<PublicationMetadataItem> = ArrayList()
    private val nameIndexes: ArrayList<Int> = ArrayList()
    private val nameItems: ArrayList<PublicationMetadataItem> = ArrayList()


    /**
     * Appends each new item and, for inLanguage, identifier or nameProperty, records its position
     * before itemCount advances. Example: with 5 items already stored, adding two names puts 5 and
     * 6 into nameIndexes and leaves itemCount at 7. Other properties only grow items and the
     * counter.
     */
    private fun addItems(property: MetadataProperty, newItems: List<PublicationMetadataItem>) {
        for (item in newItems) {
            items.add(item)
            if (property == MetadataProperty.inLanguage) {
                inLanguageIndexes.add(itemCount)
                inLanguageItems.add(item)
            } else if (property == MetadataProperty.identifier) {
                identifierIndexes.add(itemCount)
                identifierItems.add(item)
            } else if (property == MetadataProperty.nameProperty) {
                nameIndexes.add(itemCount)
                nameItems.add(item)
            }
            itemCount++
        }
    }

    /**
     * The order of the addItems calls fixes each item's position in `all`, so moving a block
     * changes the indexes reported. Null fields are skipped entirely; the list fields read without
     * a null check (conformsTo, type, name, links, readingOrder, resources) are always processed
     * and add nothing when empty.
     */
    fun buildData(): MileDexMetadata {
        val abridged = manifestData.abridged

        // Three cases for abridged: null adds nothing, true adds one item whose value is "true"
        // with property "abridged" and no prefix, and false passes an empty list, so it also adds
        // nothing.
        if (abridged != null) {
            val items = if (abridged) {
                listOf(
                    PublicationMetadataItem(
                        LocalizableString(null, null, "true"),
                        null,
                        RdfaProperty("abridged", null),
                        emptyList()
                    )
                )
            } else {
                emptyList()
            }

            addItems(MetadataProperty.abridged, items)

        }
            manifestData.accessMode?.let { accessMode ->
                addItems(MetadataProperty.accessMode, stringItemLists(MetadataProperty.accessMode, accessMode))
            }

            manifestData.accessModeSufficient?.let { accessModeSufficient ->
                addItems(MetadataProperty.accessModeSufficient, stringItemLists(MetadataProperty.accessModeSufficient, accessModeSufficient))
            }

            manifestData.accessibilityFeature?.let { accessibilityFeature ->
                addItems(
                    MetadataProperty.accessibilityFeature,
                    stringItemLists(MetadataProperty.accessibilityFeature, accessibilityFeature)
                )
            }

            manifestData.accessibilityHazard?.let { accessibilityHazard ->
                addItems(
                    MetadataProperty.accessibilityHazard,
                    stringItemLists(
                        MetadataProperty.accessibilityHazard,
                        accessibilityHazard
                    )
                )
            }
            // conformsTo is read without a null check and is always converted, one item per entry.
            addItems(
                MetadataProperty.conformsTo,
                stringItemLists(MetadataProperty.conformsTo, manifestData.conformsTo)
            )
            // These language items are the only ones whose positions go into inLanguageIndexes and
            // so into languages.
            manifestData.inLanguage?.let { inLanguage ->
                addItems(
                    MetadataProperty.inLanguage,
                    stringItemLists(
                        MetadataProperty.inLanguage,
                        inLanguage
                    )
                )
            }
            addItems(
                MetadataProperty.type,
                stringItemLists(MetadataProperty.type, manifestData.type)
            )
            manifestData.url?.let { url ->
                addItems(
                    MetadataProperty.url,
                    stringItemLists(
                        MetadataProperty.url,
                        url
                    )
                )
            }
            // The single localizable summary becomes one localized item, keeping its direction and
            // language.
            manifestData.accessibilitySummary?.let { accessibilitySummary ->
                addItems(
                    MetadataProperty.accessibilitySummary,
                    listOf(
                        localizedItem(
                            MetadataProperty.accessibilitySummary,
                            accessibilitySummary
                        )
                    )
                )
            }
            // Every name becomes a localized item whose position lands in nameIndexes; a manifest
            // with one name per language therefore reports several title indexes.
            addItems(
                MetadataProperty.nameProperty,
                manifestData.name.map { name -> localizedItem(MetadataProperty.nameProperty, name) })
            // From here through translator, each role field uses entityItems, so a role yields one
            // item for every name of every entity listed under it.
            manifestData.artist?.let { artist ->
                addItems(MetadataProperty.artist, entityItems(MetadataProperty.artist, artist))
            }
            manifestData.author?.let { author ->
                addItems(
                    MetadataProperty.author,
                    entityItems(MetadataProperty.author, author)
                )
            }
            manifestData.colorist?.let { colorist ->
                addItems(
                    MetadataProperty.colorist,
                    entityItems(MetadataProperty.colorist, colorist)
                )
            }
            manifestData.contributor?.let { contributor ->
                addItems(
                    MetadataProperty.contributor,
                    entityItems(MetadataProperty.contributor, contributor)
                )
            }
            manifestData.creator?.let { creator ->
                addItems(
                    MetadataProperty.creator,
                    entityItems(MetadataProperty.creator, creator)
                )
            }
            manifestData.editor?.let { editor ->
                addItems(
                    MetadataProperty.editor,
                    entityItems(MetadataProperty.editor, editor)
                )
            }
            manifestData.illustrator?.let { illustrator ->
                addItems(
                    MetadataProperty.illustrator,
                    entityItems(MetadataProperty.illustrator, illustrator)
                )
            }
            manifestData.inker?.let { inker ->
                addItems(
                    MetadataProperty.inker,
                    entityItems(MetadataProperty.inker, inker)
                )
            }
            manifestData.letterer?.let { letterer ->
                addItems(
                    MetadataProperty.letterer,
                    entityItems(MetadataProperty.letterer, letterer)
                )
            }
            manifestData.penciler?.let { penciler ->
                addItems(
                    MetadataProperty.penciler,
                    entityItems(MetadataProperty.penciler, penciler)
                )
            }
            manifestData.publisher?.let { publisher ->
                addItems(
                    MetadataProperty.publisher,
                    entityItems(MetadataProperty.publisher, publisher)
                )
            }
            manifestData.readBy?.let { readBy ->
                addItems(
                    MetadataProperty.readBy,
                    entityItems(MetadataProperty.readBy, readBy)
                )
            }
            manifestData.translator?.let { translator ->
                addItems(
                    MetadataProperty.translator,
                    entityItems(MetadataProperty.translator, translator)
                )
            }
            // The date, direction and duration fields each become exactly one plain string item
            // when present.
            manifestData.dateModified?.let { dateModified ->
                addItems(
                    MetadataProperty.dateModified,
                    listOf(stringItem(MetadataProperty.dateModified, dateModified))
                )
            }
            manifestData.datePublished?.let { datePublished ->
                addItems(
                    MetadataProperty.datePublished,
                    listOf(stringItem(MetadataProperty.datePublished, datePublished))
                )
            }
            manifestData.direction?.let { direction ->
                addItems(
                    MetadataProperty.direction,
                    listOf(stringItem(MetadataProperty.direction, direction))
                )
            }
            manifestData.duration?.let { duration ->
                addItems(
                    MetadataProperty.duration,
                    listOf(stringItem(MetadataProperty.duration, duration))
                )
            }

        // A present id becomes one identifier item whose position is recorded in
        // identifierIndexes; without an id, identifiers stays empty.
        manifestData.id?.let { identifier ->
                addItems(MetadataProperty.identifier, listOf(stringItem(MetadataProperty.identifier, identifier)))
            }

        manifestData.readingProgression?.let { readingProgression ->
            addItems(
                MetadataProperty.readingProgression,
                listOf(stringItem(MetadataProperty.readingProgression, readingProgression))
            )
        }
        // Links, reading order and resources come last, each entry giving a url-only item, so they
        // never shift the positions recorded earlier.
        addItems(MetadataProperty.links, linkItems(MetadataProperty.links, manifestData.links))

        addItems(
            MetadataProperty.readingOrder,
            linkItems(MetadataProperty.readingOrder, manifestData.readingOrder)
        )

        addItems(
            MetadataProperty.resources,
            linkItems(MetadataProperty.resources, manifestData.resources)
        )

        // The index lists are positions in `all`. Example: if 12 items were added before the id,
        // identifiers is [12].
        return MileDexMetadata(
            all = items,
            identifiers = identifierIndexes,
            languages = inLanguageIndexes,
            titles = nameIndexes
        )
    }

}
