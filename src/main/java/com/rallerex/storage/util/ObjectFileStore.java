/*
 * Caches objects with Java serialization in files under the app's internal files directory. Every
 * failure is printed and swallowed: reads then return null and writes leave things as they were.
 */
package com.rallerex.storage.util;

import com.rallerex.storage.RalleRexApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * JavaBean缓存工具类
 */
public class ObjectFileStore {
    /**
     * The path is relative to the files directory. Any failure, such as a missing file or a class
     * that no longer matches, yields null, and callers must cast the result.
     */
    public static Object readFromFile(String path) {
        Object object = null;
        try {

            File file = new File(RalleRexApplication.appContext.getFilesDir(), path);
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                object = ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static void writeToFile(Object object, String path) {
        try {
            // The object is serialized fully in memory first, so a serialization error throws
            // before any file is touched.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
            bos.close();
            byte[] buff = bos.toByteArray();

            File file = new File(RalleRexApplication.appContext.getFilesDir(), path);
            // The bytes go to a .tmp sibling first. An exception while writing it leaves the
            // target file unchanged.
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                fos.write(buff);
                fos.flush();
            }
            // If the rename onto the target fails, the temporary file is removed and the old
            // target stays.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理缓存
     */
    public static boolean deleteCachedBeans() {
        // A file that is already missing makes its delete return false, so the result can be false
        // even when nothing remains.
        File infoBeanFile = new File(RalleRexApplication.appContext.getFilesDir(), "INFORESPBEAN");
        File loginBeanFile = new File(RalleRexApplication.appContext.getFilesDir(), "LOGINRESPBEAN");
        File boxInfoBeanFile = new File(RalleRexApplication.appContext.getFilesDir(),
                "BOXINFOBEAN");
        // & attempts every delete; the result is false if any delete fails.
        return infoBeanFile.delete() & loginBeanFile.delete() & boxInfoBeanFile.delete();
    }
}
