/*
 * File and path helpers: FileProvider content URIs, files under the public Downloads folder,
 * joining path segments, asset URLs, resolving a content URI to a file path, and recursive
 * directory copying.
 */
package com.pelrorel.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileUtils {
    public static Uri getUriFromFileProvider(Context context, File file) {
        // The authority is the package name plus .provider, so it must match the authority of the
        // FileProvider declared in the manifest.
        String auth = context.getApplicationContext().getPackageName() + ".provider";
        return FileProvider.getUriForFile(context, auth, file);
    }

    public static File getDownloadFile(String filePath) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloadDir, filePath);
    }

    public static boolean isFileExistInDownloadPath(String filePath) {
        return getDownloadFile(filePath).exists();
    }

    public static File subFile(File dir, String... more) {
        StringBuilder sb = new StringBuilder();
        for (String subPath : more) {
            // Each segment gets a leading separator, so subFile(dir, "a", "b") builds dir/a/b.
            sb.append(File.separatorChar).append(subPath);
        }
        return new File(dir, sb.toString());
    }

    public static String toPath(File dir, String... more) {
        File file = subFile(dir, more);
        // Null means the joined path does not exist.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static String assetFilePath(String path) {
        return "file:///android_asset" + (!path.startsWith("/") ? "/" + path : path);
    }


    /**
     * 通过URI获取文件绝对路径
     *
     * @param context       上下文
     * @param contentURI    文件URI
     * @return  绝对路径
     */
    public static String getRealPathFromURI(Context context, Uri contentURI) {
        String result;

        // A null cursor means the resolver could not query the URI, so the URI's own path is used
        // as it is.
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            // Only the first row is read. With an empty cursor the read throws, and the catch
            // returns an empty string.
            cursor.moveToFirst();
            try {
                String filePath = null;

                // When the _data column is absent or its value is empty, the result is an empty
                // string, not null.
                int columnIndex = cursor.getColumnIndex("_data");
                if (columnIndex != -1) {
                    filePath = cursor.getString(columnIndex);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    result = filePath;
                } else {
                    result = "";
                }
            }catch (Exception e){
                result = "";
                Toast.makeText(context,"通过URI获取实际路径失败:"+e.getMessage(),Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
        return result;
    }

     /**
     * 复制整个文件夹内容
     * @param oldPath 准备拷贝的目录
     * @param newPath 指定绝对路径的新目录
     * @return  文件夹复制 boolean 是否成功
      */
     public static boolean copyFolder(String oldPath, String newPath) {

         try {

             // The target directory is created first, along with any missing parents. If it cannot
             // be created, the copy ends with false.
             File newDir = new File(newPath);
             // 如果文件夹不存在 则建立新文件夹
             if (!newDir.exists() && !newDir.mkdirs()) {
                 return false;
             }
             File oldDir=new File(oldPath);
             // list returns null when oldPath is not a readable directory. The exception from
             // reading its length is caught below and reported as false.
             String[] files=oldDir.list();
             File temp=null;
             // Copying stops at the first unreadable file or failed subdirectory, and files
             // already copied stay in place.
             for (int i = 0; i < files.length; i++) {
                 if(oldPath.endsWith(File.separator)){
                     temp=new File(oldPath+files[i]);
                 }
                 else{
                     temp=new File(oldPath+File.separator+files[i]);
                 }

                 if(!temp.isDirectory()){
                     if(!temp.exists() || !temp.isFile() || !temp.canRead()){
                         return false;
                     }

                     // Both streams close automatically, and an existing target file with the same
                     // name is overwritten.
                     try (FileInputStream input = new FileInputStream(temp);
                          FileOutputStream output = new FileOutputStream(newPath + File.separator +
                                  (temp.getName()))) {
                         byte[] buffer = new byte[1024];
                         int len;
                         while ((len = input.read(buffer)) != -1) {
                             output.write(buffer, 0, len);
                         }
                         output.flush();
                     }
                 }
                 else{
                     // Recurses into subdirectories, building both paths the same way; a failed
                     // subdirectory fails the whole copy.
                     if (!copyFolder(oldPath + File.separator + files[i], newPath + File.separator + files[i])) {
                         return false;
                     }
                 }
             }
             return true;
         }
         catch (Exception e) {
             e.printStackTrace();
             return false;
         }
     }
}
