/*
 * Single entry point that picks a version-specific implementation on first use and forwards every
 * call to it. Factories are found through ServiceLoader, sorted newest revision first and matched
 * against the running plugin version, and the chosen one creates the implementation once.
 * Config-file resolution adds a fallback for the app project's files.
 */
package com.bytedance.ultimate.inflater.plugin.api.compat

import com.android.build.gradle.api.BaseVariant
import com.android.builder.model.Version
import com.android.repository.Revision
import java.io.File
import java.util.ServiceLoader
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

object UltimateInflaterPluginAPICompat : IUltimateInflaterPluginAPICompat {

    private const val configFileDir = "src/main/resources/META-INF/ultimate-inflater"

    /**
     * Paths are relative to a project directory; the fallback in resolveConfigFile keeps only
     * those that exist, so any of the three may be missing.
     */
    internal val configFilePaths: List<String> = listOf(
        "$configFileDir/layout-config.toml",
        "$configFileDir/view-config.toml",
        "$configFileDir/layout-inflater-factory-config.toml"
    )

    private val revision: Revision by lazy {
        Revision.parseRevision(Version.ANDROID_GRADLE_PLUGIN_VERSION)
    }

    private val factories: List<IUltimateInflaterPluginAPICompat.Factory> by lazy {
        ServiceLoader.load(
            /* service = */ IUltimateInflaterPluginAPICompat.Factory::class.java,
            /* loader = */ IUltimateInflaterPluginAPICompat::class.java.classLoader
        ).sortedByDescending { it.revision }.let {
            // Failing here with a named message means factories.first() below never meets an empty
            // list.
            if (it.isEmpty()) {
                throw IllegalArgumentException("Cannot find implementations of IUltimateInflaterPluginAPICompat.Factory")
            } else {
                it
            }
        }
    }

    /**
     * Example with factories for 7.4 and 4.2: plugin 7.2 misses step 1 and takes 7.4 in step 2,
     * and plugin 8.0 misses both steps and takes 7.4 as the highest revision.
     */
    private val impl: IUltimateInflaterPluginAPICompat by lazy {
        // 1. 尝试寻找 主版本号与次版本号都相同的
        (factories.find {
            it.revision.major == this.revision.major && it.revision.minor == this.revision.minor
        }
        // 2. 寻找主版本号相同的
            ?: factories.find {
                // Only the major version is compared, so plugin 7.2 can use a 7.4 factory.
                it.revision.major == this.revision.major
            }
            // 3. 使用revision大小降序的第一个
            ?: factories.first())
            .create()
    }

    override fun processResourcesTask(project: Project, variant: BaseVariant): Task =
        impl.processResourcesTask(project, variant)

    override fun processResourcesTaskOutputDir(project: Project, variant: BaseVariant): File =
        impl.processResourcesTaskOutputDir(project, variant)

    override fun resolveConfigFile(project: Project, variant: BaseVariant): ConfigFileCollection {
        val configFile = impl.resolveConfigFile(project, variant)
        return object : ConfigFileCollection(){
            override val appProjectConfigFiles: FileCollection
                get() = configFile.appProjectConfigFiles.takeIf {
                    !it.isEmpty
                } ?: project.rootProject.files(
                    configFilePaths.map {
                        File(project.projectDir, it.toSystemPath())
                    }.filter {
                        it.exists()
                    }
                )
            override val subProjectConfigFiles: FileCollection
                get() = configFile.subProjectConfigFiles
            override val externalLibConfigFiles: FileCollection
                get() = configFile.externalLibConfigFiles
        }
    }
}
