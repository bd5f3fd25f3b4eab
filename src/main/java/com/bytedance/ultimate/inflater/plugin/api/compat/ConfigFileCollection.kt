/*
 * Groups config files by origin (app project, subprojects, external libraries), and the
 * @InputFiles getters let Gradle track each set as task inputs.
 */
package com.bytedance.ultimate.inflater.plugin.api.compat

import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.InputFiles

abstract class ConfigFileCollection {
    @get:InputFiles
    abstract val appProjectConfigFiles: FileCollection

    @get:InputFiles
    abstract val subProjectConfigFiles: FileCollection

    @get:InputFiles
    abstract val externalLibConfigFiles: FileCollection
}
