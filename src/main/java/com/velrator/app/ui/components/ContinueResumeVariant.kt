/*
 * Selects which colour and type-style set ContinueResumeMeta applies to its three lines.
 */
package com.velrator.app.ui.components

enum class ContinueResumeVariant {
    Overlay,
    Inline,
    Button,
}
