/*
 * Keeps downloaded media in filesDir/media, creating the folder at construction. A lookup of a
 * missing name returns null. delete tries each listed file and ignores a false result from
 * File.delete.
 */
package app.storage

import android.content.Context
import java.io.File

/**
 * The media cache: one folder under the app's files directory, holding the downloaded assets by
 * file name.
 */
class FileCache(context: Context) {
    val directory: File = File(context.filesDir, "media").apply { mkdirs() }

    /** The cached file of that name, or null when there is none. */
    fun getFile(name: String): File? = File(directory, name).takeIf { it.exists() }

    /** Removes the given files from the cache. */
    fun delete(files: List<File>) {
        files.forEach { it.delete() }
    }
}

typealias FileStore = FileCache
