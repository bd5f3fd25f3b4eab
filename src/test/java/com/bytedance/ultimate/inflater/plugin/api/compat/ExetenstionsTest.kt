/*
 * Checks that capitalizeUS changes only the first character and leaves empty input as it is, and
 * that toSystemPath replaces each slash with the platform separator.
 */
package com.bytedance.ultimate.inflater.plugin.api.compat

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class ExetenstionsTest {

    @Test
    fun capitalizeUS() {
        assertEquals("Abc", "abc".capitalizeUS())
        assertEquals("", "".capitalizeUS())
        assertEquals("ABc", "ABc".capitalizeUS())
    }

    @Test
    fun toSystemPath() = assertEquals("a${File.separator}b${File.separator}c", "a/b/c".toSystemPath())
}
