/*
 * Reads and writes a whole file either as one Java-serialized object or as raw bytes, and copies a
 * file into a directory. The four read and write methods catch their own exceptions and log them
 * under the tag FileUtils: reads then return null, writes return nothing either way. copyFile
 * instead lets IOException reach the caller. Every byte transfer goes through copy with an 8 KB
 * buffer.
 */
package com.ralrarix.android.FCManager.hanwang.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** The object stored in the file, or null when there is none or it cannot be read. */
    public static Object readObject(String path) {
        File file = new File(path);
        // A missing file returns null without a log line, the same result as a read error.
        if (!file.exists()) {
            return null;
        }
        // try-with-resources closes the object stream and with it the file stream on every path.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "readObject " + path, e);
            return null;
        }
    }

    public static void writeObject(Object object, String path) {
        // FileOutputStream truncates an existing file first, so an exception part way can leave it
        // empty or partial.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(TAG, "writeObject " + path, e);
        }
    }

    /** The bytes of the file, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        // No exists check here: a missing file throws FileNotFoundException, an IOException, so it
        // is logged and null returned.
        try (InputStream in = new FileInputStream(path)) {
            // The whole file is held in memory before toByteArray copies it out.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "readBytes " + path, e);
            return null;
        }
    }

    public static void writeBytes(byte[] data, String path) {
        // data must not be null; write would throw NullPointerException, and only IOException is
        // caught.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "writeBytes " + path, e);
        }
    }

    /** Copies the file into the directory (made if missing) under the given name. */
    public static void copyFile(File source, String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        // Failure to make the directory throws, so callers of copyFile must handle IOException.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dirPath);
        }
        // Both streams close even when the copy throws; an existing target file is overwritten.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream; a pass may fill less than the buffer, so exactly
        // n bytes are written.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
