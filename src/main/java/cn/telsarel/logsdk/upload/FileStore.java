package cn.telsarel.logsdk.upload;

import android.content.Context;

import cn.telsarel.logsdk.utils.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One file per payload in the app's files dir. A file handed out by nextFile is not handed out
 * again until it is persisted; remove deletes it.
 */
public class FileStore {
    private final File dir;
    /**
     * Names of files that a holder is working on. nextFile skips these, and only persist or remove
     * frees them.
     */
    private final Set<String> handedOut = new HashSet<>();
    /**
     * This counts writes in this process. Two writes in the same millisecond still get different
     * names, e.g. sequence 1000042 is written as 000042.
     */
    private int sequence;

    public FileStore(Context context) {
        dir = new File(context.getFilesDir(), "telsarel_logs");
        // The mkdirs result is not checked. A missing dir makes write return null and nextFile
        // find no list.
        dir.mkdirs();
    }

    /**
     * Stores a payload; a file written as handed out goes only to whoever holds it now.
     *
     * @return the file, or null when it could not be written
     */
    public synchronized File write(String content, boolean handOut) {
        // Names sort by the time they were written.
        File file = new File(dir, String.format(Locale.US, "%013d-%06d.log", System.currentTimeMillis(), sequence++ % 1000000));
        // On a write error the partial file is deleted, so nextFile does not pick up a truncated
        // payload.
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            LogConfig.logException("Could not store a log payload.", e);
            file.delete();
            return null;
        }
        // The name is marked inside the same lock as the write, so a concurrent nextFile cannot
        // take a file meant for the caller.
        if (handOut) {
            handedOut.add(file.getName());
        }
        return file;
    }

    /**
     * @return the oldest file not already handed out, or null
     */
    public synchronized File nextFile() {
        // This is null when the dir is missing or cannot be listed.
        String[] names = dir.list();
        if (names == null) {
            return null;
        }
        // Zero-padded names make string order match write order, oldest first.
        Arrays.sort(names);
        for (String name : names) {
            // add both tests and claims the name in one step, under the lock.
            if (handedOut.add(name)) {
                return new File(dir, name);
            }
        }
        return null;
    }

    /**
     * This is not locked: the caller reads a file it already holds. It returns null on a read
     * error.
     */
    public String readContent(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogConfig.logException("Could not read " + file, e);
            return null;
        }
    }

    /**
     * The name is freed only after the delete, so nextFile cannot hand out a file that is being
     * deleted.
     */
    public synchronized void remove(File file) {
        if (file != null) {
            file.delete();
            handedOut.remove(file.getName());
        }
    }

    /**
     * Makes a handed-out file available to nextFile again.
     */
    public synchronized void persist(File file) {
        if (file != null) {
            handedOut.remove(file.getName());
        }
    }
}
