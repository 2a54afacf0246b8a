/*
 * Names four sort orders for file lists and provides four shared comparators over FileBean. Every
 * comparator places entries with file type 1 ahead of all others. Within each group, entries are
 * ordered by upper-cased name, add time, modified time or size. The comparators are stateless
 * static instances, so one can be reused for any number of sorts.
 */
package com.rallerex.storage.fragment.filelist;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.Comparator;

public enum FileSort {
    FILE_NAME_ASC,
    UPLOAD_DATE_DESC,
    MODIFY_DATE_DESC,
    FILE_SIZE_DESC;


    public static class SortComparators {
        public static final Comparator<FileBean> nameComparator = new Comparator<FileBean>() {
            @Override
            public int compare(FileBean a, FileBean b) {
                // This branch returns only when exactly one side has type 1: a of type 1 against b
                // of type 2 gives -1, so a sorts first. Two type-1 entries, or two entries of
                // other types, fall through to the key comparison below.
                if (a.getFileType() != 1 || b.getFileType() != 1) {
                    if (a.getFileType() == 1) {
                        return -1;
                    } else if (b.getFileType() == 1) {
                        return 1;
                    }
                }
                // Upper-casing both names makes the order ignore case: "apple" against "Banana"
                // compares "APPLE" with "BANANA" and gives a negative result.
                return a.getFileName().toUpperCase().compareTo(b.getFileName().toUpperCase());
            }
        };

        public static final Comparator<FileBean> dateAscComparator = new Comparator<FileBean>() {
            @Override
            public int compare(FileBean a, FileBean b) {
                if (a.getFileType() != 1 || b.getFileType() != 1) {
                    if (a.getFileType() == 1) {
                        return -1;
                    } else if (b.getFileType() == 1) {
                        return 1;
                    }
                }
                // Long.compare orders by add time, earliest first, and cannot overflow the way
                // subtracting two longs can.
                return Long.compare(a.getAddTime(), b.getAddTime());
            }
        };

        public static final Comparator<FileBean> dateDescComparator = new Comparator<FileBean>() {
            @Override
            public int compare(FileBean a, FileBean b) {
                if (a.getFileType() != 1 || b.getFileType() != 1) {
                    if (a.getFileType() == 1) {
                        return -1;
                    } else if (b.getFileType() == 1) {
                        return 1;
                    }
                }
                // Descending by delete time: comparing b with a puts the larger value first.
                return Long.compare(b.getModifiedTime(), a.getModifiedTime());
            }
        };

        public static final Comparator<FileBean> sizeComparator = new Comparator<FileBean>() {
            @Override
            public int compare(FileBean a, FileBean b) {
                // Unlike the other three comparators, two type-1 entries here are ordered by name,
                // because the size key applies only to the other entries.
                if (a.getFileType() == 1 && b.getFileType() == 1) {
                    return a.getFileName().toUpperCase().compareTo(b.getFileName().toUpperCase());
                } else if (a.getFileType() == 1) {
                    return -1;
                } else if (b.getFileType() == 1) {
                    return 1;
                }
                // Other entries go in ascending size. Sizes 10 and 25 give a negative result, so 10 comes first.
                return Long.compare(a.getFileSize(), b.getFileSize());
            }
        };
    }


}
