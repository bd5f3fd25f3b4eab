/*
 * Contract that hides differences between Android Gradle plugin versions: callers ask for a
 * variant's resource-processing task, its output directory and its config files, and each Factory
 * reports the plugin revision it targets and builds a matching implementation.
 */
package com.bytedance.ultimate.inflater.plugin.api.compat

import com.android.build.gradle.api.BaseVariant
import com.android.repository.Revision
import java.io.File
import org.gradle.api.Project
import org.gradle.api.Task

interface IUltimateInflaterPluginAPICompat {

    fun processResourcesTask(project: Project, variant: BaseVariant): Task

    fun processResourcesTaskOutputDir(project: Project, variant: BaseVariant): File

    fun resolveConfigFile(project: Project, variant: BaseVariant): ConfigFileCollection

    interface Factory {

        val revision: Revision

        fun create(): IUltimateInflaterPluginAPICompat
    }
}
