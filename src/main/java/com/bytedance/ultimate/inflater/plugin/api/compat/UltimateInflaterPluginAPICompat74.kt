/*
 * Locates a variant's resource-linking task, its output folder, and the layout config files that
 * come from the app, its project dependencies and its external jars. Each config collection wraps
 * a Callable. Directories, dependency resolution and file existence are therefore checked when a
 * collection is read, not when resolveConfigFile runs.
 */
package com.bytedance.ultimate.inflater.plugin.api.compat

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.android.repository.Revision
import java.io.File
import java.util.concurrent.Callable
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.artifacts.component.ModuleComponentIdentifier
import org.gradle.api.artifacts.component.ProjectComponentIdentifier
import org.gradle.api.artifacts.type.ArtifactTypeDefinition
import org.gradle.api.file.FileCollection

class UltimateInflaterPluginAPICompat74 : IUltimateInflaterPluginAPICompat {

    /**
     * These are paths inside a resources root. A path without "resources/" stays whole, because
     * substringAfter returns the input when the delimiter is missing.
     */
    private val configFileNames =
        UltimateInflaterPluginAPICompat.configFilePaths.map { it.substringAfter("resources/") }

    /**
     * For variant debug this looks up processDebugResources, and it throws if no such task exists.
     */
    override fun processResourcesTask(project: Project, variant: BaseVariant): Task =
        project.tasks.getByName("process${variant.name.capitalizeUS()}Resources")

    /**
     * Fails with a cast error if the task is not a LinkApplicationAndroidResourcesTask.
     */
    override fun processResourcesTaskOutputDir(project: Project, variant: BaseVariant): File =
        (processResourcesTask(project, variant) as LinkApplicationAndroidResourcesTask)
            .resPackageOutputFolder.get().asFile

    /**
     * Joins every dir with every path, turning '/' into the platform separator, and keeps only the
     * files present at read time.
     */
    private fun Project.existingFiles(paths: List<String>, dirs: () -> List<File>): FileCollection =
        files(Callable { dirs().flatMap { dir -> paths.map { File(dir, it.toSystemPath()) } }.filter { it.exists() } })

    override fun resolveConfigFile(project: Project, variant: BaseVariant): ConfigFileCollection {
        val runtime = variant.runtimeConfiguration.incoming
        return object : ConfigFileCollection() {
            override val appProjectConfigFiles: FileCollection = project.existingFiles(configFileNames) {
                variant.sourceSets.flatMap { it.resourcesDirectories }
            }
            override val subProjectConfigFiles: FileCollection =
                project.existingFiles(UltimateInflaterPluginAPICompat.configFilePaths) {
                    // Takes the local project dependencies of the runtime classpath, leaves out
                    // the app itself, and maps each one to its project directory.
                    runtime.resolutionResult.allComponents.map { it.id }
                        .filterIsInstance<ProjectComponentIdentifier>()
                        .filter { it.projectPath != project.path }
                        .map { project.project(it.projectPath).projectDir }
                }
            override val externalLibConfigFiles: FileCollection = project.files(Callable {
                // Only external module jars of type android-java-res are used, and each is opened
                // as a zip tree filtered to the config entries.
                runtime.artifactView { view ->
                    view.attributes { it.attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "android-java-res") }
                    view.componentFilter { it is ModuleComponentIdentifier }
                }.files.map { jar -> project.zipTree(jar).matching { it.include(configFileNames) } }
            })
        }
    }

    /**
     * Reports revision 7.4.0 and returns a new compat instance on each create call.
     */
    class Factory : IUltimateInflaterPluginAPICompat.Factory {

        override val revision: Revision = Revision(7, 4, 0)

        override fun create(): IUltimateInflaterPluginAPICompat = UltimateInflaterPluginAPICompat74()
    }
}
