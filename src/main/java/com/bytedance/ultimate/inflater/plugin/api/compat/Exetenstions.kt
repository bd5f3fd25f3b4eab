/*
 * String helpers: one uppercases only a lowercase first character, leaving the rest unchanged, and
 * the other swaps forward slashes for the platform file separator.
 */
package com.bytedance.ultimate.inflater.plugin.api.compat

import java.io.File

inline fun String.capitalizeUS(): String =
    buildString {
        this@capitalizeUS.forEachIndexed { index, c ->
            if (index == 0 && c.isLowerCase()) {
                append(c.titlecaseChar())
            } else {
                append(c)
            }
        }
    }

/**
 * 将unix路径转化成系统路径
 */
inline fun String.toSystemPath(): String = replace("/", File.separator)
