package com.bytedance.ultimate.inflater.plugin.api.compat

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class ExetenstionsTest {

    @Test
    fun capitalizeUSTitleCasesOnlyALowercaseFirstCharacter() {
        assertEquals("Abc", "abc".capitalizeUS())
        assertEquals("", "".capitalizeUS())
        assertEquals("ABc", "ABc".capitalizeUS())
        assertEquals("1bc", "1bc".capitalizeUS())
    }

    @Test
    fun toSystemPathUsesTheSystemSeparator() {
        assertEquals("a${File.separator}b${File.separator}c", "a/b/c".toSystemPath())
    }
}
