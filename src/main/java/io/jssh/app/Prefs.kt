package io.jssh.app

import android.content.Context
import android.content.SharedPreferences

/** Small UI preferences (pinning, recents, the idle-off policy) kept in their
 *  own preferences file. */
object Prefs {
    private const val FILE = "jssh"

    // Idle-off minutes; 0 = Never.
    private const val IDLE_OFF_MIN = "idle_off_min"
    private const val PINNED = "pinned"   // newline-separated names
    private const val RECENT = "recent"   // newline-separated names

    /**
     * The second value is the stored minutes; 0 must stay Never to match the read default.
     */
    val IDLE_CHOICES = listOf("Never" to 0, "After 10 min idle" to 10, "After 1 hour idle" to 60)

    private fun sp(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun idleOffMinutes(ctx: Context): Int = sp(ctx).getInt(IDLE_OFF_MIN, 0)
    fun setIdleOffMinutes(ctx: Context, minutes: Int) { sp(ctx).edit().putInt(IDLE_OFF_MIN, minutes).apply() }

    /** Pinned names. */
    fun pinned(ctx: Context): List<String> = names(ctx, PINNED)
    fun setPinned(ctx: Context, names: List<String>) = setNames(ctx, PINNED, names)

    /** Recently used names, in stored order. */
    fun recent(ctx: Context): List<String> = names(ctx, RECENT)
    fun setRecent(ctx: Context, names: List<String>) = setNames(ctx, RECENT, names)

    /**
     * Empty pieces are dropped, so an empty list (stored as "") and blank names read back as
     * nothing.
     */
    private fun names(ctx: Context, key: String): List<String> =
        sp(ctx).getString(key, null)?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()

    /**
     * A name containing a newline reads back as several names.
     */
    private fun setNames(ctx: Context, key: String, names: List<String>) {
        sp(ctx).edit().putString(key, names.joinToString("\n")).apply()
    }
}
