/*
 * Accepts only file names that start with zones and end in .txt, such as zones1.txt; case matters
 * and the directory is not checked.
 */
package com.selvetec.traker;

import java.io.File;
import java.io.FilenameFilter;

final class ZoneFileFilter implements FilenameFilter {
    final log activity;

    ZoneFileFilter(log logVar) {
        this.activity = logVar;
    }

    public final boolean accept(File callingDirectory, String newFile) {
        return newFile.endsWith(".txt") && newFile.startsWith("zones");
    }
}
