/*
 * Unpacks a zip archive into one flat destination folder, then deletes the archive and every
 * dot-prefixed file in that folder. extractZip walks the entries in order and passes each file
 * entry to copyEntry, which streams that entry's bytes to disk. Checked exceptions from either
 * step are rethrown unchanged through sneakyThrow.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private static final String TAG = "g";

    /**
     * Only the destination folder itself is created, with mkdir rather than mkdirs, so its parent
     * must already exist.
     */
    public void extractZip(String ZipFilePath, String DestinationPath) throws IOException {
        File file = new File(DestinationPath);
        if (!file.exists()) {
            file.mkdir();
        }
        String strDirName = "";
        String strPathToExtract = DestinationPath;

        ZipEntry entry = null;
        ZipInputStream zipstream = null;
        try {
            file = new File(ZipFilePath);
            zipstream = new ZipInputStream(new FileInputStream(file));
            entry = zipstream.getNextEntry();
            while (entry != null) {
                if (!entry.isDirectory()) {
                    // entries are flattened into the destination folder
                    strDirName = entry.getName();
                    int loc = -1;
                    // Only the last path part is kept, so entry a/b/c.png becomes the destination
                    // path plus /c.png. A name with no separator gets one prepended. Entries that
                    // share a final name overwrite each other in archive order.
                    loc = (strDirName.lastIndexOf(File.separator));
                    if (loc > -1) {
                        strDirName = strDirName.substring(strDirName.lastIndexOf(File.separator));
                    } else {
                        strDirName = File.separator + strDirName;
                    }
                    String Path = strPathToExtract + strDirName;
                    File newFile = new File(Path);
                    newFile.createNewFile();
                    // copyEntry reads until read returns -1, which ZipInputStream does at the end
                    // of the current entry, not at the end of the archive.
                    copyEntry(zipstream, Path);
                }
                zipstream.closeEntry();
                entry = zipstream.getNextEntry();
            }
            zipstream.close();
            file = new File(ZipFilePath);
            // The archive is deleted only after every entry has been written, so an earlier
            // failure leaves it in place.
            file.delete();
            file = new File(DestinationPath);
            File[] files = file.listFiles();
            if (files != null) {
                for (File tempFile : files) {
                    // This check runs over the whole destination folder, so it also removes
                    // dot-prefixed files that were there before extraction.
                    if (tempFile.getName().startsWith(".")) {
                        tempFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            // sneakyThrow rethrows the original exception, so callers see the IOException itself
            // rather than a wrapper.
            throw sneakyThrow(e);
        } finally {
            if (zipstream != null) {
                zipstream.close();
            }
        }
    }

    private void copyEntry(ZipInputStream inputZipstream, String outputZipfilePath) {
        int count;
        int BUFFER = 4096;
        byte[] data = new byte[BUFFER];
        FileOutputStream fos = null;
        BufferedOutputStream dest = null;
        try {
            fos = new FileOutputStream(outputZipfilePath);
            dest = new BufferedOutputStream(fos);
            while ((count = inputZipstream.read(data)) != -1) {
                dest.write(data, 0, count);
            }

            dest.close();
        } catch (Exception e) {
            throw sneakyThrow(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
