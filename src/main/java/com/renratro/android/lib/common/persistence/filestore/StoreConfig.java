package com.renratro.android.lib.common.persistence.filestore;

/**
 * Instances of this class store instructions for how the {@link ObjectFileStore} should store and load objects.
 */
public class StoreConfig {
    public String directory;
    public String prefix;
    public String id;
    /**
     * Zero or any negative value turns off count-based pruning.
     */
    public int maxCount = -1;
    public long maxSize = Long.MAX_VALUE;
}
