package util

import java.io.File

object FolderUtil{

  def getAllListOfFilesWithExtensions(dir: File, extensions: Seq[String]): Option[Seq[File]] = {
    if (!dir.exists()) {
      None
    } else {
      val listSubDirectory = FolderUtil.recursiveListFiles(dir)
      // A directory that can't be listed comes back empty and gives None; an unreadable
      // subdirectory adds nothing.
      if (listSubDirectory != null && listSubDirectory.nonEmpty) {
        val listFilesSubdir = listSubDirectory.flatMap { f =>
          if (f == null || f.isDirectory) None else Seq(f)
        }
        Some(listFilesSubdir.filter { f =>
          // Plain case-sensitive suffix match: "txt" also matches "notatxt".
          extensions.exists(extension => f.getName.endsWith(extension))
        })
      } else {
        None
      }
    }
  }

  /**
    * Lists all entries below dir, descending into its subdirectories.
    */
  def recursiveListFiles(dir: java.io.File): Seq[java.io.File] = {
    val these: Array[java.io.File] = dir.listFiles
    if (these != null)
      these ++ these.filter(_.isDirectory).flatMap(f => FolderUtil.recursiveListFiles(f))
    else Seq.empty
  }

}
