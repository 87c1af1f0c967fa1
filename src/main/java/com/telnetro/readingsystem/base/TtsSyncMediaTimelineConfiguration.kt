package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions

/**
 * What [ReaderPublication.createTtsSyncMediaTimeline] needs.
 *
 * @property ttsSynthesizer Speaks the utterances of the timeline.
 * @property highlightLayer The annotation layer that highlights what is being read, if any.
 */
class TtsSyncMediaTimelineConfiguration(
    val ttsSynthesizer: TtsSynthesizer,
    val highlightLayer: ReaderViewAnnotationLayer?,
    val rendererOptions: SyncMediaTtsContentBlockRendererOptions,
    val contentTransformOptions: SyncMediaTtsTimelineContentTransformationOptions
)
