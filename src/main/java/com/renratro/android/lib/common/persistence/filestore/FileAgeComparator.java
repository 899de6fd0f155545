/*
 * Orders files by their lastModified timestamps through NumberComparisons.compare; the stored
 * ObjectFileStore is kept but not used by the comparison.
 */
package com.renratro.android.lib.common.persistence.filestore;

import com.renratro.android.lib.common.util.NumberComparisons;

import java.io.File;
import java.util.Comparator;

class FileAgeComparator implements Comparator<File> {
    final ObjectFileStore store;

    FileAgeComparator(ObjectFileStore filestore) {
        store = filestore;
    }


    @Override
    public int compare(File first, File second) {
        return NumberComparisons.compare(first.lastModified(), second.lastModified());
    }

}
