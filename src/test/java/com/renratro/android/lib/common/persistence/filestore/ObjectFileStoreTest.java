/*
 * Tests ObjectFileStore on files in a "test" directory with the prefix "item". Saved objects must
 * not appear as plain text in their file, must load back equal, must be pruned to maxCount by
 * oldest last-modified time, and must be removable all at once. A file that cannot be read must
 * load as null and be deleted.
 */
package com.renratro.android.lib.common.persistence.filestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectFileStoreTest {
    /**
     * The id selects one item's files and a null id matches every item under the prefix; maxCount
     * caps how many files are kept.
     */
    private StoreConfig config(String id, int maxCount) {
        StoreConfig config = new StoreConfig();
        config.directory = "test";
        config.prefix = "item";
        config.id = id;
        config.maxCount = maxCount;
        return config;
    }

    @Test
    public void savesEncryptedLoadsPrunesOldestAndDeletes() throws Exception {
        ObjectFileStore<ArrayList<String>> store = new ObjectFileStore<ArrayList<String>>();
        for (int i = 0; i < 3; i++) {
            store.saveObject(config("n" + i, 3), new ArrayList<String>(Arrays.asList("secret" + i)));
            // Timestamps of 1000000, 2000000 and 3000000 ms make n0 the oldest, so n0 is the file
            // pruned when saving n3 makes a fourth.
            store.findFiles(config("n" + i, 3)).get(0).setLastModified(1000000L * (i + 1));
        }
        File first = store.findFiles(config("n0", 3)).get(0);
        // ISO-8859-1 maps each byte to one character, so any file content can be read and searched
        // for the plain text.
        assertFalse(FileUtils.readFileToString(first, StandardCharsets.ISO_8859_1).contains("secret0"));
        assertEquals(Arrays.asList("secret0"), store.loadFromFile(first));

        store.saveObject(config("n3", 3), new ArrayList<String>(Arrays.asList("secret3")));

        // Three remain after the fourth save with maxCount 3, and the oldest file is gone.
        List<ArrayList<String>> all = store.loadAll(store.findFiles(config(null, 3)));
        assertEquals(3, all.size());
        assertFalse(first.exists());
        store.deleteAll(config(null, 3));
        assertTrue(store.findFiles(config(null, 3)).isEmpty());
    }

    @Test
    public void anUnreadableFileIsDeletedAndGivesNull() throws Exception {
        ObjectFileStore<String> store = new ObjectFileStore<String>();
        store.saveObject(config("bad", -1), "value");
        File file = store.findFiles(config("bad", -1)).get(0);
        // Overwriting the saved file with plain text leaves content that the store cannot read
        // back.
        FileUtils.writeStringToFile(file, "not encrypted", StandardCharsets.UTF_8);
        assertNull(store.loadFromFile(file));
        assertFalse(file.exists());
    }
}
