/*
 * Saves objects to files by passing them through Java serialization, then GZIP, then a
 * CipherStreams wrapper, and loadFromFile unwraps them in the reverse order. Files sit in a
 * StoreConfig.directory subfolder of the app's private "persistence" directory and are named
 * prefix_id, with a random UUID when no id is set. saveObject first prunes the folder to make room
 * for one more file, then writes, and deletes the result if it is larger than maxSize. findFiles
 * lists matching files and loadAll reads them. Both paths take the Context from AppConfiguration's
 * "AppContext" entry.
 */
package com.renratro.android.lib.common.persistence.filestore;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.util.CipherStreams;
import com.renratro.android.lib.common.util.IoUtils;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * {@link ObjectFileStore} persists serialized objects to compressed files in the application's persistence directory.
 *
 * @param <T> Generic type of the object being persisted.
 */
public class ObjectFileStore<T> {
    private final Logger logger = LoggerFactory.getLogger(ObjectFileStore.class);

    public ObjectFileStore() {

    }




    /**
     * Reads every file in list order. Files that fail to load return null from loadFromFile and
     * are left out, so the result can be shorter than the input.
     */
    public List<T> loadAll(List<File> files) {
        if (files == null || files.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<T> loaded = new ArrayList<T>(files.size());
            T obj;

            obj = null;
            Iterator<File> iterator = files.iterator();
            while (iterator.hasNext()) {
                File file = iterator.next();

                obj = loadFromFile(file);
                if (obj != null) {
                    loaded.add(obj);
                }
            }

            return loaded;
        }
    }


    public List<File> findFiles(StoreConfig config) {

        if (config == null) {
            throw new IllegalStateException("Config must not be null");
        }

        // Rebuilds the same directory path that saveObject uses, so config.directory must match
        // the one used when saving.
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        File parentDir = context.getDir("persistence", Context.MODE_PRIVATE);
        File persistenceDir = new File(parentDir, config.directory);



        if (!persistenceDir.exists()) {
            return Collections.emptyList();
        } else {
            File idFile;
            String filename;

            // A set id points at exactly one file, prefix_id. The result is a one-element list or
            // an empty list, and the folder is not scanned.
            if (!TextUtils.isEmpty(config.id)) {
                filename = String.format("%s_%s", config.prefix, config.id);
                idFile = new File(persistenceDir, filename);

                if (!idFile.exists()) {
                    return Collections.emptyList();
                } else {
                    return Lists.newArrayList(idFile);
                }
            }

            File files[] = listStoreFiles(config, persistenceDir);
            // With no id, every file whose name starts with prefix_ is returned, ordered by
            // modification time.
            Arrays.sort(files, new FileAgeComparator(this));

            return Lists.newArrayList(files);
        }
    }


    public T loadFromFile(File file) {

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            // The wrapper order must mirror writeToFile, which is serialize, then GZIP, then
            // cipher. Reading therefore undoes the cipher first, then GZIP, then serialization.
            inputStream = CipherStreams.wrapInputStream(inputStream);
            inputStream = new GZIPInputStream(inputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            // The outermost stream is kept in inputStream so that the finally block closes the
            // whole chain.
            inputStream = objectInputStream;
            Object obj = objectInputStream.readObject();

            return (T) obj;
        } catch (Exception ex) {
            logger.error("Failed to load object from file: %s", ex, file);
            // Any failure, including a decode or class error, deletes the file. A corrupt entry is
            // dropped for good, and null is returned.
            file.delete();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return null;
    }

    public String saveObject(StoreConfig config, T obj) {

        if (config == null) {
            throw new IllegalStateException("Config must not be null");
        }

        if (obj == null) {
            throw new IllegalStateException("Payload must not be null");
        }

        final Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        final File parentDir = context.getDir("persistence", Context.MODE_PRIVATE);
        final File persistenceDir = new File(parentDir, config.directory);

        // The folder is created on first save. findFiles only reads it and returns an empty list
        // while it is absent.
        if (!persistenceDir.exists()) {
            persistenceDir.mkdirs();
        }

        try {
            // A pruning failure is logged and does not stop the save.
            prune(config, persistenceDir, obj, config.maxCount);
        } catch (Exception ex) {
            logger.error("Unable to prune object files.", ex);

        }

        String fileId = config.id;
        // With no id each save makes a new file. With an id, a later save overwrites the same
        // prefix_id file.
        if (TextUtils.isEmpty(fileId)) {
            fileId = UUID.randomUUID().toString();
        }

        final String filename = String.format("%s_%s", config.prefix, fileId);
        final File file = new File(persistenceDir, filename);

        try {
            writeToFile(obj, file);
        } catch (Exception ex) {

            logger.error("Failed to persist object to file: %s", ex, file);
            file.delete();
        }

        if (file.exists()) {
            // An oversized file is removed after writing. The existence check below then makes the
            // method return null.
            if (file.length() > config.maxSize) {

                file.delete();
            }
        }

        // Returns the id only when the file is still on disk. A failed write or a size rejection
        // gives null.
        if (file.exists()) {
            return fileId;
        }
        return null;
    }

    private void writeToFile(T obj, File file) throws Exception {
        OutputStream outputStream = null;

        try {


            outputStream = new FileOutputStream(file);
            outputStream = CipherStreams.wrapOutputStream(outputStream);
            outputStream = new GZIPOutputStream(outputStream);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            outputStream = objectOutputStream;
            objectOutputStream.writeObject(obj);
            // Closing explicitly flushes the GZIP trailer and any cipher output. Nulling the
            // variable afterwards stops the finally block from closing the streams a second time.
            objectOutputStream.close();
            outputStream = null;


        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    public void deleteAll(StoreConfig config) {
        if (config == null) {
            throw new IllegalStateException("Config must not be null");
        }

        // Deletes only the files findFiles would return: the single prefix_id file when an id is
        // set, otherwise every file with the prefix.
        for (File file : findFiles(config)) {
            file.delete();
        }
    }

    private void prune(StoreConfig config, File persistenceDir, T obj, int maxCount) {
        // A maxCount of zero or less, such as the default of -1, turns pruning off.
        if (maxCount <= 0) {
            return;
        }
        File filesAvailable[] = listStoreFiles(config, persistenceDir);
        // The +1 counts the file about to be written. For example, with maxCount 5 and 5 existing
        // files the result is 1, so one file is deleted; with 3 existing files it is -1 and
        // nothing is deleted.
        int numExtraFiles = (1 + filesAvailable.length) - maxCount;
        if (numExtraFiles <= 0) {
            return;
        }
        else {

            File extraFile;
            Arrays.sort(filesAvailable, new PruneOrderComparator(this));

            // Deletes the first numExtraFiles entries in modification-time order, and each failed
            // delete is only logged.
            for (int i = 0; i < numExtraFiles; i++) {
                extraFile = filesAvailable[i];
                try {
                    if (extraFile.exists()) {
                        extraFile.delete();
                    }
                } catch (Exception ex) {
                    logger.warn("Unable to delete file or directory.", ex);
                }
            }
        }
    }

    //find all files according to prefix
    private File[] listStoreFiles(StoreConfig config, File persistenceDir) {
        String prefix = config.prefix;
        // Matching ignores case, and a null prefix matches every file in the folder.
        return persistenceDir.listFiles(new PrefixFileFilter(this, prefix));
    }


}
