/*
 * Lists files off the main thread and remembers the results. One cache, keyed by directory, holds
 * that directory's sorted immediate children. Another, keyed by type string, holds a recursive
 * search from FileUtil.getRootPath(). Each public call starts a new Thread, answers from its cache
 * unless told to reload, and reports through the ListCallback on that thread. The caches are
 * synchronized maps because several such threads may read and write them at once, and callers
 * receive the cached list instance itself.
 */
package com.rallerex.storage.showLocalFile2Upload.scan;

import com.rallerex.storage.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileScanner implements FileLister{
    private Map<File, List<File>> directoryCache;
    private Map<String, List<File>> typeCache;

    public FileScanner(){

        directoryCache = Collections.synchronizedMap(new HashMap<File, List<File>>());
        typeCache = Collections.synchronizedMap(new HashMap<String, List<File>>());
    }

    /**
     * Recursive search that appends to allFiles every file whose upper-cased name ends with '.'
     * plus type; for DOC, PPT and XLS the trailing-X form also matches. Example: type DOC matches
     * report.doc and report.DOCX but not report.docm. A child counts as a file when listFiles()
     * returns null.
     */
    private void collectFiles(File file, List<File> allFiles, String type){

        if(file!=null && file.exists() && file.isDirectory())
            for(File f: file.listFiles())
                if(f.listFiles()==null){
                    if((type.equals("DOC")
                            || type.equals("PPT")
                            || type.equals("XLS")) &&
                            f.getName().toUpperCase().endsWith("."+type+"X"))
                        allFiles.add(f);
                    // A .DOCX name does not also end in .DOC, so this second check never adds the
                    // same file twice.
                    if(f.getName().toUpperCase().endsWith("."+type))
                        allFiles.add(f);
                } else collectFiles(f, allFiles, type);
        else if(file!=null){
             if((type.equals("DOC")
                    || type.equals("PPT")
                     || type.equals("XLS")) &&
                     file.getName().toUpperCase().endsWith("."+type+"X"))
                allFiles.add(file);
            if(file.getName().toUpperCase().endsWith("."+type))
                allFiles.add(file);
        }
    }

    public void loadFiles(final ListCallback listener,final File parent,final boolean forceReload) {

        new Thread(() -> {
            try {
                if(parent.exists()) {
                    if (forceReload)
                        directoryCache.remove(parent);
                    if (!directoryCache.containsKey(parent)) {

                        List<File> result = new ArrayList<File>();
                        if(parent.exists()) {
                            for (int i = 0; i < parent.listFiles().length; i++) {
                                // Names starting with a dot are hidden entries and are left out.
                                if (!parent.listFiles()[i].getName().startsWith(".")) {
                                    result.add(parent.listFiles()[i]);
                                }
                            }
                            // Directories sort before files, and each group follows case-sensitive
                            // String order. For example, docs/, Zeta.txt, alpha.txt, because
                            // upper-case letters compare lower than lower-case ones.
                            Collections.sort(result, (object1, object2) -> {
                                if (object1.isDirectory() && object2.isDirectory())
                                    return object1.getName().compareTo(object2.getName());
                                if (object1.isDirectory())
                                    return -1;
                                else if (object2.isDirectory())
                                    return 1;
                                return object1.getName().compareTo(object2.getName());
                            });
                            // The list stored here is the same one handed to the listener, so
                            // later changes by either side show up in both.
                            directoryCache.put(parent, result);
                            listener.onFilesLoaded(result);
                        }
                    }
                     else listener.onFilesLoaded(directoryCache.get(parent));
                } else {
                    List<File> result = new ArrayList<File>();
                    listener.onFilesLoaded(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e.getMessage());
            }
        }).start();

    }


    public void loadFilesByType(final String fileType, final ListCallback listener, final boolean forceReload) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {

                    if(forceReload){ // 强制从磁盘查找
                        List<File> result = new ArrayList<>();
                        // Forced scans walk the whole storage root and overwrite any earlier list
                        // for this type.
                        collectFiles(new File(FileUtil.getRootPath()), result, fileType);
                        typeCache.put(fileType, result);
                        listener.onFilesLoaded(result);
                        return;
                    }

                    else if(typeCache.containsKey(fileType))
                        listener.onFilesLoaded(typeCache.get(fileType));
                    else{ // 缓存中没有该类文件则从磁盘中查找
                        List<File> result = new ArrayList<>();
                        collectFiles(new File(FileUtil.getRootPath()), result, fileType);
                        typeCache.put(fileType, result);
                        listener.onFilesLoaded(result);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
            }
        }).start();

    }

}
