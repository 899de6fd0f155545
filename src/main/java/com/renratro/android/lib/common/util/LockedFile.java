/*
 * Guards a file with an exclusive lock. acquire opens the file read-write, creating it if absent,
 * and blocks until the lock is granted. close releases the lock and then closes the file.
 */
package com.renratro.android.lib.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * An exclusive lock on a file, held from acquire until close, across processes.
 */
public class LockedFile implements AutoCloseable {
    private final File file;
    private RandomAccessFile access;
    private FileLock lock;

    public LockedFile(File file) {
        this.file = file;
    }

    public void acquire() throws IOException {
        access = new RandomAccessFile(file, "rw");
        // The channel lock blocks rather than failing. If another holder never closes, acquire
        // waits indefinitely.
        lock = access.getChannel().lock();
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the file even if release throws. Calling close before acquire
        // does nothing, since both fields are still null.
        try {
            if (lock != null) {
                lock.release();
            }
        } finally {
            IoUtils.close(access);
        }
    }
}
