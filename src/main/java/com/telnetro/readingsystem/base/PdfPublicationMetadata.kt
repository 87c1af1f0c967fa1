package com.telnetro.readingsystem.base

/**
 * The metadata of a PDF publication.
 */
interface PdfPublicationMetadata : PublicationMetadata
