/*
 * Turns each command for the reading engine's view into JSON with Jackson. Each subclass passes
 * its own type string to NativeBridgeMessage, and its serialize calls the base serializer before
 * writing its own fields. Each serialize writes field names without opening an object, so the
 * caller must already have an object open and must close it afterwards. A nested object (renderer,
 * options, reader documents) is wrapped here in its own start and end object, because the nested
 * serialize also writes only fields. A nullable value is written as an explicit JSON null rather
 * than left out, so the receiver always finds every key.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Notifications sent to the view of the reading engine. Each one only serializes; the engine sends nothing back.
 */
sealed class ViewOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Carries a CSS string. The type is non-null, so no null branch is needed.
     */
    class AddCustomCss(val css: String) : ViewOutgoingNotification("IViewAddCustomCssNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("css")
            generator.writeString(css)
        }
    }

    /**
     * The renderer's fields are wrapped in their own object under "renderer". A null
     * chapterLevelLocator produces "chapterLevelLocator": null, so the key is present in both
     * cases.
     */
    class AddRenderer(val renderer: RendererConfiguration, val chapterLevelLocator: String?) : ViewOutgoingNotification("IViewAddRendererNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("renderer")
            generator.writeStartObject()
            renderer.serialize(generator)
            generator.writeEndObject()
            if (chapterLevelLocator != null) {
                generator.writeFieldName("chapterLevelLocator")
                generator.writeString(chapterLevelLocator)
            } else {
                generator.writeNullField("chapterLevelLocator")
            }
        }
    }

    /**
     * Has no payload, so only the base fields are written.
     */
    class ClearContentSelection() : ViewOutgoingNotification("IViewClearContentSelectionNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

        }
    }

    /**
     * Writes layerId as a JSON number. DestroyAnnotationLayer has the same shape; only the type
     * string differs.
     */
    class CreateAnnotationLayer(val layerId: Int) : ViewOutgoingNotification("IViewCreateAnnotationLayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }
    }

    class DestroyAnnotationLayer(val layerId: Int) : ViewOutgoingNotification("IViewDestroyAnnotationLayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }
    }

    /**
     * The flag is always written as true or false; there is no default to omit it.
     */
    class Refresh(val requiresRenderedContent: Boolean) : ViewOutgoingNotification("IViewRefreshNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("requiresRenderedContent")
            generator.writeBoolean(requiresRenderedContent)
        }
    }

    class RemoveRenderer(val rendererId: Int) : ViewOutgoingNotification("IViewRemoveRendererNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("rendererId")
            generator.writeNumber(rendererId)
        }
    }

    /**
     * A null rendererId is written as "rendererId": null, not dropped.
     */
    class SetActiveRenderer(val rendererId: Int?) : ViewOutgoingNotification("IViewSetActiveRendererNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (rendererId != null) {
                generator.writeFieldName("rendererId")
                generator.writeNumber(rendererId)
            } else {
                generator.writeNullField("rendererId")
            }
        }
    }

    /**
     * Each gesture type writes its own value directly into the array without an object wrapper. An
     * empty list gives [].
     */
    class SetAllowedGestureTypes(val allowedGestureTypes: List<ReaderViewGestureType>) : ViewOutgoingNotification("IViewSetAllowedGestureTypesNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("allowedGestureTypes")
            generator.writeStartArray()
            for (item in allowedGestureTypes) {
                item.serialize(generator)
            }
            generator.writeEndArray()
        }
    }

    class SetContentDocumentEventHandlersEnabled(val enabled: Boolean) : ViewOutgoingNotification("IViewSetContentDocumentEventHandlersEnabledNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }
    }

    /**
     * This html-only shape is repeated by the loading, empty-page and grace-period notifications:
     * null html becomes "html": null.
     */
    class SetContentOnActiveRendererMissing(val html: String?) : ViewOutgoingNotification("IViewSetContentOnActiveRendererMissingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }
    }

    class SetContentOnEmptyPage(val html: String?) : ViewOutgoingNotification("IViewSetContentOnEmptyPageNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }
    }

    class SetContentOnLicenseGracePeriodExpired(val html: String?) : ViewOutgoingNotification("IViewSetContentOnLicenseGracePeriodExpiredNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }
    }

    /**
     * Title and description are checked separately, so either, both or neither can be null in the
     * output.
     */
    class SetContentOnLoadError(val title: String?, val description: String?) : ViewOutgoingNotification("IViewSetContentOnLoadErrorNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (title != null) {
                generator.writeFieldName("title")
                generator.writeString(title)
            } else {
                generator.writeNullField("title")
            }
            if (description != null) {
                generator.writeFieldName("description")
                generator.writeString(description)
            } else {
                generator.writeNullField("description")
            }
        }
    }

    class SetContentOnLoading(val html: String?) : ViewOutgoingNotification("IViewSetContentOnLoadingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }
    }

    class SetContentSelectionEnabled(val enabled: Boolean) : ViewOutgoingNotification("IViewSetContentSelectionEnabledNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }
    }

    /**
     * Fields are written in the order top, right, bottom, left. For example, SetMargins(10, 0, 20,
     * 0) adds "top":10,"right":0,"bottom":20,"left":0 after the base fields.
     */
    class SetMargins(val top: Int, val right: Int, val bottom: Int, val left: Int) : ViewOutgoingNotification("IViewSetMarginsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("top")
            generator.writeNumber(top)
            generator.writeFieldName("right")
            generator.writeNumber(right)
            generator.writeFieldName("bottom")
            generator.writeNumber(bottom)
            generator.writeFieldName("left")
            generator.writeNumber(left)
        }
    }

    /**
     * Unlike the gesture array, each document item writes fields only, so each one is wrapped in
     * its own object. Two items give [{...},{...}].
     */
    class SetReaderDocuments(val readerDocuments: List<ReaderPublicationDocumentIndexes>) : ViewOutgoingNotification("IViewSetReaderDocumentsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerDocuments")
            generator.writeStartArray()
            for (item in readerDocuments) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    class SetRefreshOnResizeEnabled(val enabled: Boolean) : ViewOutgoingNotification("IViewSetRefreshOnResizeEnabledNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }
    }

    /**
     * Wraps the renderer the same way AddRenderer does, without a locator.
     */
    class SetRendererOptions(val renderer: RendererConfiguration) : ViewOutgoingNotification("IViewSetRendererOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("renderer")
            generator.writeStartObject()
            renderer.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Has no payload, so only the base fields are written.
     */
    class SetResponsive() : ViewOutgoingNotification("IViewSetResponsiveNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

        }
    }

    /**
     * A null player id is written as explicit null. initialSyncMethod writes its own value
     * straight after its field name.
     */
    class SetSyncMediaPlayer(val syncMediaPlayerId: Int?, val initialSyncMethod: SyncMediaReaderViewSynchronizationMethod) : ViewOutgoingNotification("IViewSetSyncMediaPlayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (syncMediaPlayerId != null) {
                generator.writeFieldName("syncMediaPlayerId")
                generator.writeNumber(syncMediaPlayerId)
            } else {
                generator.writeNullField("syncMediaPlayerId")
            }
            generator.writeFieldName("initialSyncMethod")
            initialSyncMethod.serialize(generator)
        }
    }

    /**
     * The options' fields are wrapped in their own object under "options".
     */
    class SetViewOptions(val options: ReaderViewOptions) : ViewOutgoingNotification("IViewSetViewOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }
}
