/*
 * Keeps scratch folders under one shared cache folder on external storage, each made by prepareDir
 * with a new UUID name. prepareData writes zip bytes into such a folder, unpacks them there and
 * returns the single .txt file inside. compressDir zips a folder into a .zip next to it, and
 * clearData empties the shared folder.
 */
package com.lormetec.common.handwrite;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.UUID;

public class CacheManager {
    private static final String CACHE_DIRECTORY ="YQJCacheFile";

    public static File prepareDir(){
        File cacheDir=new File(Environment.getExternalStorageDirectory(),CACHE_DIRECTORY);
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }
        // The random name gives each caller its own folder, so two extractions or recordings
        // cannot share files.
        File dataDir=new File(cacheDir, UUID.randomUUID().toString());
        dataDir.mkdir();
        return dataDir;
    }

    public static File prepareData(byte[] bys)throws Exception{
        File dataDir=prepareDir();
        File zipfile=new File(dataDir,"temp.zip");
        FileOutputStream fos=new FileOutputStream(zipfile);
        try {
            fos.write(bys);
        } finally {
            fos.close();
        }
        CompressUtil.decompress(zipfile.getAbsolutePath(),dataDir.getAbsolutePath());
        File[] txts=dataDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".txt");
            }
        });
        zipfile.delete();
        // Null when the archive held no .txt file or more than one, or when the folder could not
        // be listed.
        return txts!=null&&txts.length==1?txts[0]:null;
    }

    private static void clearDir(File file){
        File[] files=file.listFiles();
        if(files!=null){
            for(File f:files){
                if(f.isDirectory()){
                    // Children are emptied first because File.delete fails on a folder that still
                    // has contents.
                    clearDir(f);
                }
                f.delete();
            }
        }
    }

    public static void clearData(){
        File cacheDir=new File(Environment.getExternalStorageDirectory(),CACHE_DIRECTORY);
        if(cacheDir.exists()){
            // Only the contents are removed; the shared folder itself stays in place.
            clearDir(cacheDir);
        }
    }

    public static File compressDir(File mediaDir) throws Exception{
        // The archive is written beside the folder, not inside it: folder .../YQJCacheFile/abc
        // gives .../YQJCacheFile/abc.zip.
        String tarname=mediaDir.getAbsolutePath()+".zip";
        CompressUtil.compress(mediaDir.getAbsolutePath(),tarname);
        return new File(tarname);
    }
}
