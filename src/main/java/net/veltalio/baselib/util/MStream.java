package net.veltalio.baselib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers of the watch library.
 */
public final class MStream {

    private MStream() {
    }

    /** Writes text to the file, replacing what it held; false when it cannot be written. */
    public static boolean writeString(File file, String text) {
        return write(file, text, false);
    }

    static boolean write(File file, String text, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
