/*
 * Orders files by lastModified via NumberComparisons.compare; ObjectFileStore.prune deletes from
 * the front of this order. The stored store field is not read.
 */
package com.renratro.android.lib.common.persistence.filestore;

import com.renratro.android.lib.common.util.NumberComparisons;

import java.io.File;
import java.util.Comparator;

class PruneOrderComparator implements Comparator<File> {

    final ObjectFileStore store;

    PruneOrderComparator(ObjectFileStore filestore) {
        store = filestore;
    }

    @Override
    public int compare(File first, File second) {
        return NumberComparisons.compare(first.lastModified(), second.lastModified());
    }

}
