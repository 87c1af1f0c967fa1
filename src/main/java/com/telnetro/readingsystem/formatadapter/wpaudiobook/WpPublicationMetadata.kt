package com.telnetro.readingsystem.formatadapter.wpaudiobook

import com.telnetro.readingsystem.base.PublicationMetadata

/**
 * The metadata of a web publication audiobook.
 */
interface WpPublicationMetadata : PublicationMetadata
