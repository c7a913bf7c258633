/*
 * Packs a folder tree into a zip and unpacks a zip into a folder, with both directions streaming
 * bytes through one shared copy loop. compress walks the folder with addDir, which recurses into
 * subfolders and names each file entry by its path below the root, joined with slashes. Folders
 * get no entry of their own, so an empty folder leaves nothing in the zip. decompress writes each
 * entry under the target folder and creates its parent folders first.
 */
package com.lormetec.common.handwrite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's files, with their paths relative to it, and unzips them again.
 */
public class CompressUtil {

    public static void compress(String dir, String zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            addDir(out, new File(dir), "");
        } finally {
            out.close();
        }
    }

    private static void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a folder or can't be read. Nothing is added then,
        // so compress on a missing folder yields an empty zip.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // Example: root/a/b.txt is reached with prefix "a/" and stored as entry "a/b.txt".
                addDir(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                InputStream in = new FileInputStream(f);
                copy(in, out);
                in.close();
                out.closeEntry();
            }
        }
    }

    public static void decompress(String zip, String dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries that had no directory entry before them, which is every entry compress
                // writes, still get their folders made here.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                copy(in, out);
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // The loop stops at -1, end of stream. For a ZipInputStream that is the end of the current
        // entry, so decompress copies one entry per call.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }
}
