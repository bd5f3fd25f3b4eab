/*
 * Builds a real app project with an Android library subproject and a local Maven repo in a
 * temporary folder. Through UltimateInflaterPluginAPICompat it then checks the task lookup, the
 * output folder and the three config collections.
 */
package com.bytedance.ultimate.inflater.plugin.api.compat

import com.android.build.gradle.AppExtension
import com.android.build.gradle.BaseExtension
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class UltimateInflaterPluginAPICompatTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Relative to a resources root or to a jar root.
     */
    private val config = "META-INF/ultimate-inflater/layout-config.toml"

    /**
     * Creates the parent folders and writes the path itself as content, so each file can be told
     * apart by its text.
     */
    private fun write(path: String) = File(tmp.root, path).apply { parentFile.mkdirs(); writeText(path) }

    /**
     * Forces evaluation so the Android plugin creates its variants and tasks before the tests
     * query them.
     */
    private fun Project.evaluate(plugin: String, configure: BaseExtension.() -> Unit = {}): Project {
        pluginManager.apply(plugin)
        (extensions.getByName("android") as BaseExtension).apply {
            compileSdkVersion(33)
            namespace = "test.$name"
            configure()
        }
        return (this as ProjectInternal).evaluate()
    }

    private fun app(configure: BaseExtension.() -> Unit = {}): Project {
        // sdk.dir points at an empty folder, and forward slashes keep backslashes from acting as
        // escapes in the properties file.
        write("local.properties").writeText("sdk.dir=${tmp.newFolder().invariantSeparatorsPath}")
        val app = ProjectBuilder.builder().withProjectDir(tmp.root).build()
        // Named lib, so its directory is tmp/lib, which is where the test writes its config.
        val lib = ProjectBuilder.builder().withParent(app).withName("lib").build()
        lib.evaluate("com.android.library")
        return app.evaluate("com.android.application") {
            app.repositories.maven {
                it.setUrl(File(tmp.root, "repo"))
                // Artifact-only metadata lets g:ext:1 resolve to repo/g/ext/1/ext-1.jar without a
                // pom.
                it.metadataSources { sources -> sources.artifact() }
            }
            app.dependencies.add("implementation", lib)
            app.dependencies.add("implementation", "g:ext:1")
            configure()
        }
    }

    private fun Project.variant(name: String) =
        (extensions.getByName("android") as AppExtension).applicationVariants.single { it.name == name }

    @Test
    fun processResourcesTask() = with(app()) {
        assertEquals("processDebugResources", UltimateInflaterPluginAPICompat.processResourcesTask(this, variant("debug")).name)
    }

    @Test
    fun processResourcesTaskOutputDir() = with(app()) {
        val outputDir = UltimateInflaterPluginAPICompat.processResourcesTaskOutputDir(this, variant("release"))
        assertEquals(File(buildDir, "intermediates/processed_res/release/out"), outputDir)
    }

    @Test
    fun resolveConfigFile() {
        val app = app()
        val debug = UltimateInflaterPluginAPICompat.resolveConfigFile(app, app.variant("debug"))
        val release = UltimateInflaterPluginAPICompat.resolveConfigFile(app, app.variant("release"))
        // Written after the calls, as each collection is read lazily.
        val main = write("src/main/resources/$config")
        // Only the debug source set sees this file, so release must not list it.
        val debugOnly = write("src/debug/resources/META-INF/ultimate-inflater/view-config.toml")
        val lib = write("lib/src/main/resources/$config")
        ZipOutputStream(write("repo/g/ext/1/ext-1.jar").outputStream()).use {
            it.putNextEntry(ZipEntry(config))
            it.write("ext".toByteArray())
        }
        assertEquals(setOf(main, debugOnly), debug.appProjectConfigFiles.files)
        assertEquals(setOf(main), release.appProjectConfigFiles.files)
        // The app's own main config is absent here, since the app project is filtered out of the
        // dependencies.
        assertEquals(setOf(lib), debug.subProjectConfigFiles.files)
        // Compared by content, because the extracted file lives in a folder Gradle picks.
        assertEquals(listOf("ext"), release.externalLibConfigFiles.files.map { it.readText() })
    }

    @Test
    fun resolveConfigFileFallsBackToSrcMainResources() {
        // Main resources are moved before the config is written to src/main/resources and before
        // the collection is read.
        val app = app { sourceSets.getByName("main").resources.setSrcDirs(listOf("moved")) }
        val main = write("src/main/resources/$config")
        val debug = UltimateInflaterPluginAPICompat.resolveConfigFile(app, app.variant("debug"))
        assertEquals(setOf(main), debug.appProjectConfigFiles.files)
    }
}
