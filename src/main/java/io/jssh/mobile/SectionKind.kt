/*
 * Five-value enum; its empty companion object lets callers attach extensions.
 */
package io.jssh.mobile

enum class SectionKind {
    PINNED,
    
    RECENT,
    
    ONLINE,
    
    OFFLINE,
    
    TAG;
    companion object
}
