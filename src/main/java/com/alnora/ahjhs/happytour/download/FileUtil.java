/*
 * Text, copy and delete helpers over java.io. Writes go through writeText, which creates missing
 * parent folders and chooses replace or append mode, and reads go through readAll, which joins
 * lines with "\n". A null charset falls back to UTF-8 in both paths. createFolders, createFile,
 * readTxt and copyFile throw IOException, while AppendToFile, readFileContext and the delete
 * methods log or ignore failures.
 */
package com.alnora.ahjhs.happytour.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Static file helpers. Paths are plain strings; folders are created on demand.
 */
public class FileUtil {

    private static final String DEFAULT_CHARSET = "utf-8";

    public static boolean fileExist(String path) {
        // A null or empty path reports false without touching the file system.
        if (path == null || path.length() == 0) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Creates the folder named by path, with its parents. An existing folder is fine.
     */
    public static void createFolders(String path) throws IOException {
        File folder = new File(path);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create folder " + path);
        }
    }

    /**
     * Writes content to path in UTF-8, replacing any old content.
     */
    public static void createFile(String path, String content) throws IOException {
        createFile(path, content, DEFAULT_CHARSET);
    }

    /**
     * Writes content to path in the given charset, replacing any old content. Missing parent
     * folders are created.
     */
    public static void createFile(String path, String content, String charset) throws IOException {
        writeText(path, content, charset, false);
    }

    /**
     * Appends content to path (creating it if needed). Errors are only logged, so callers need no
     * try block.
     */
    public static void AppendToFile(String path, String content, String charset) {
        try {
            writeText(path, content, charset, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeText(String path, String content, String charset, boolean append)
            throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folders cannot be made, the
            // FileOutputStream below throws instead.
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // With append false the file is truncated first; with append true the text goes after
            // the current end, and a missing file is created.
            writer = new OutputStreamWriter(new FileOutputStream(file, append),
                    charset == null ? DEFAULT_CHARSET : charset);
            // Null content still opens the stream, so in replace mode it leaves an empty file
            // behind.
            if (content != null) {
                writer.write(content);
            }
            writer.flush();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Whole file as UTF-8 text, or "" when it is missing or unreadable.
     */
    public static String readFileContext(File file) {
        // Folders and missing files give "", as do read errors, so "" cannot tell an empty file
        // from a failure.
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return readAll(new FileInputStream(file), DEFAULT_CHARSET, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Text of path in the given charset. maxLines > 0 reads at most that many lines; 0 or less
     * reads the whole file. Lines are joined with "\n".
     */
    public static String readTxt(String path, String charset, int maxLines) throws IOException {
        return readAll(new FileInputStream(path), charset, maxLines);
    }

    private static String readAll(InputStream in, String charset, int maxLines) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in,
                    charset == null ? DEFAULT_CHARSET : charset));
            StringBuilder sb = new StringBuilder();
            String line;
            int count = 0;
            while ((line = reader.readLine()) != null) {
                // The separator goes before every line except the first, so there is no trailing
                // newline: lines a, b, c with maxLines 2 give "a\nb". readLine also drops "\r\n"
                // and "\n" endings.
                if (count > 0) {
                    sb.append("\n");
                }
                sb.append(line);
                count++;
                if (maxLines > 0 && count >= maxLines) {
                    break;
                }
            }
            return sb.toString();
        } finally {
            // Closing the reader also closes the stream; if the reader was never built, for
            // example when the charset name is unknown, the stream is closed directly.
            if (reader != null) {
                reader.close();
            } else {
                in.close();
            }
        }
    }

    /**
     * Deletes one file (or an empty folder). Missing files are ignored.
     */
    public static void delFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // File.delete returns false without throwing for a folder that still has contents, and
            // that result is ignored here.
            file.delete();
        }
    }

    /**
     * Deletes everything inside the folder, keeping the folder itself.
     */
    public static void delAllFile(String path) {
        if (path == null) {
            return;
        }
        File folder = new File(path);
        if (!folder.isDirectory()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders are emptied first because File.delete cannot remove a non-empty
                // folder; delete results are ignored, so entries that cannot be removed are
                // skipped silently.
                delAllFile(f.getAbsolutePath());
            }
            f.delete();
        }
    }

    /**
     * Copies the file from to the path to, creating the target's folders.
     */
    public static void copyFile(String from, String to) throws IOException {
        // Target folders are created before the source is opened, so a missing source still leaves
        // them behind before FileNotFoundException is thrown.
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks and writes only len bytes each time, so the last partial read
            // is not padded.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
