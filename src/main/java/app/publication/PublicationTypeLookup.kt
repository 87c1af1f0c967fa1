package app.publication

// Maps each PublicationType's serialized name to the type, built on first use.
internal object PublicationTypeLookup {
    private val instance by lazy {
        HashMap<String, PublicationType>().apply {
            PublicationType.values().forEach { put(it.serializedName, it) }
        }
    }

    /**
     * Returns null for a name that no PublicationType serializes to.
     */
    fun get(key: String) = instance[key]
}
