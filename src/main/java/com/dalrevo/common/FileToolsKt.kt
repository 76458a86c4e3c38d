/*
 * Helpers for zip archiving, for creating a file or directory confined to a target directory, and
 * for recursive deletion.
 */
@file:JvmName("FileToolsKt")

package com.dalrevo.common

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@Throws(IOException::class)
fun createZipArchive(fileToZip: File, fileName: String, zipOut: ZipOutputStream) {
    // Hidden files and hidden directories are skipped together with everything beneath them.
    if (fileToZip.isHidden) {
        return
    }

    if (fileToZip.isDirectory) {
        // Zip directory entry names must end with a slash, so one is appended when it is missing.
        if (fileName.endsWith("/")) {
            zipOut.putNextEntry(ZipEntry(fileName))
            zipOut.closeEntry()
        } else {
            zipOut.putNextEntry(ZipEntry("$fileName/"))
            zipOut.closeEntry()
        }
        // listFiles returns null when the directory cannot be read; in that case only the
        // directory entry itself is written.
        val children = fileToZip.listFiles()
        children?.forEach { childFile: File ->
            createZipArchive(childFile, fileName + "/" + childFile.name, zipOut)
        }
        return
    }

    val fis = FileInputStream(fileToZip)
    val zipEntry = ZipEntry(fileName)
    zipOut.putNextEntry(zipEntry)
    val bytes = ByteArray(1024)
    var length: Int
    // Copies in 1024-byte chunks until read returns -1 at end of file.
    while (fis.read(bytes).also { length = it } >= 0) {
        zipOut.write(bytes, 0, length)
    }
    fis.close()
}

@Throws(IOException::class)
fun createNewFileInDir(destinationDir: File, destinationName: String, isDir: Boolean): File {
    val destFile = File(destinationDir, destinationName)

    val destDirPath = destinationDir.canonicalPath
    val destFilePath = destFile.canonicalPath
    // Canonical paths resolve ".." and symlinks, so a name such as "../x" fails this check. The
    // appended separator stops a sibling such as dir2 from matching dir.
    if (!destFilePath.startsWith(destDirPath + File.separator)) {
        throw IOException("Entry is outside of the target dir: $destinationName")
    }

    if (!isDir) {
        if (!destFile.createNewFile()) {
            throw IOException("File already exists")
        }
    } else if (!destFile.mkdir()) {
        throw IOException("Directory already exists")
    }

    return destFile
}

// Deletes the given file or directory together with all its content.
fun deleteDirectoryRecursively(directoryToBeDeleted: File): Boolean {
    // Children are deleted first because a non-empty directory cannot be deleted. The result
    // reflects only the top-level delete.
    directoryToBeDeleted.listFiles()?.forEach { deleteDirectoryRecursively(it) }
    return directoryToBeDeleted.delete()
}
