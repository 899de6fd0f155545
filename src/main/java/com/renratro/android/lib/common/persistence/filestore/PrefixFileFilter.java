/*
 * Accepts files whose name starts with the prefix followed by "_", ignoring case, and accepts
 * every file when the prefix is null.
 */
package com.renratro.android.lib.common.persistence.filestore;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

class PrefixFileFilter implements FileFilter {

    final ObjectFileStore store;
    final String prefix;

    PrefixFileFilter(ObjectFileStore filestore, String prefix) {
        store = filestore;
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        // Both sides are lower-cased with Locale.US. For prefix "Cache", "CACHE_x1" matches, but
        // "cachex" and "cache" do not, because the underscore is required.
        return prefix == null ? true : file.getName().toLowerCase(Locale.US).startsWith((new StringBuilder()).append(prefix.toLowerCase(Locale.US)).append("_").toString());
    }

}
