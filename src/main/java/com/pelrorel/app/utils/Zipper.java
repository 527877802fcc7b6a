package com.pelrorel.app.utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives.
 */
public final class Zipper {

    private Zipper() {
    }

    /**
     * Extracts every entry of the archive under destDir, keeping its folders and replacing files
     * already there.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        FileUtils.forceMkdir(dest);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(target);
                } else {
                    // Creates the entry's folders and leaves the zip stream open for the next one.
                    FileUtils.copyToFile(zip, target);
                }
            }
        }
    }
}
