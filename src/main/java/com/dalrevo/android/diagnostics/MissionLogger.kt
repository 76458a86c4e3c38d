/*
 * Writes each VehicleMission as JSON to a new file named by the current GMT time, then trims the
 * folder back under 10 MB by deleting the least recently modified entries. initialize must run
 * first, because every other path reads the lateinit directory and throws otherwise. log creates
 * the folder if needed, writes the file and only then runs the size check, so the new file counts
 * toward the limit.
 */
package com.dalrevo.android.diagnostics

import com.dalrevo.android.domain.VehicleMission
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

object MissionLogger {
    private const val FILE_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss.SSS"
    private const val TIMEZONE = "gmt"

    private const val MAX_FOLDER_SIZE_MB: Int = 10

    /** Set by the "initialize" method. */
    private lateinit var nativeRoutesDirectory: File

    /**
     * Must be called before any other method of this class is used.
     */
    fun initialize(nativeRoutesDirectory: File) {
        this.nativeRoutesDirectory = nativeRoutesDirectory
    }

    private fun getFileSizeInMb(file: File): Float {
        // Converts bytes to MB, for example 5,242,880 bytes gives 5.0.
        return file.length() / 1024f / 1024
    }

    private fun getDirectorySizeMb(directory: File): Float {
        // Recurses into subdirectories; listFiles returns null for a missing path, which fails
        // here with IllegalArgumentException.
        val files = requireNotNull(directory.listFiles()) { "Directory '$directory' doesn't exist." }
        return files.map { file ->
            if (file.isFile) {
                getFileSizeInMb(file)
            } else {
                getDirectorySizeMb(file)
            }
        }.sum()
    }

    fun log(m: VehicleMission): File {
        val file = createNativeRouteFile()
        file.writeText(m.toString(VehicleMission.TextFormat.Json))
        checkAndDeleteOldFiles(nativeRoutesDirectory)

        return file
    }

    private fun createNativeRouteFile(): File {
        nativeRoutesDirectory.mkdirs()

        // The name has millisecond precision, so two logs in the same millisecond get the same
        // name and the later write replaces the earlier file.
        val simpleDataFormat = SimpleDateFormat(FILE_DATE_FORMAT, Locale.US)
        simpleDataFormat.timeZone = TimeZone.getTimeZone(TIMEZONE)

        return File(
            nativeRoutesDirectory,
            "${simpleDataFormat.format(Date())}.ugcsnr")
    }

    private fun checkAndDeleteOldFiles(directory: File, maxSizeMb: Int = MAX_FOLDER_SIZE_MB) {
        val filesList = requireNotNull(directory.listFiles()) { "Required value was null." }
        // An empty folder or a folder holding one entry is never trimmed, even above the limit.
        if (filesList.size <= 1) return

        var folderSizeMb = getDirectorySizeMb(directory)
        val linkedListFiles: LinkedList<File> = LinkedList(filesList.toList())

        // Example: 12 MB in total with a 3 MB oldest file leaves 9 MB after one deletion, and the
        // loop stops.
        while (folderSizeMb > maxSizeMb) {
            /** To easily find files to delete, Linked List of Files is used */
            val oldestFile = linkedListFiles.minByOrNull(File::lastModified)

            if (oldestFile != null) {
                val oldestFileSize = getFileSizeInMb(oldestFile)
                oldestFile.delete()
                linkedListFiles.remove(oldestFile)

                folderSizeMb -= oldestFileSize
            } else {
                // Reached once every listed entry has been removed, so the loop ends even if the
                // size is still over the limit.
                break
            }
        }
    }
}
