package filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Okio;
import okio.Sink;
import okio.Source;

import strings.StringDecoder;

/**
 * Reads and writes files on the file system.
 */
public interface FileOperations {
  /**
   * Opens the file for reading, returning a source to get the content.
   *
   * @throws FileNotFoundException if the file cannot be read.
   */
  Source openSource(File file) throws FileNotFoundException;

  /**
   * Opens the file for writing, returning a sink to store the content. If opening fails, the
   * parent directories are created and opening is tried once more.
   *
   * @throws FileNotFoundException if the file cannot be opened.
   */
  Sink openSink(File file) throws FileNotFoundException;

  /**
   * Opens the file for writing, returning a sink that <i>appends</i> to the existing file. This
   * is similar to {@link #openSink(File)}.
   */
  Sink openAppendingSink(File file) throws FileNotFoundException;

  /** Equivalent to calling {@code file.delete()} but returns void and throws an IOException if it
   * cannot be deleted. */
  void delete(File file) throws IOException;

  /**
   * Recursively delete everything in {@code directory}.
   */
  void deleteContents(File directory) throws IOException;

  /** Returns true if {@code file} exists on the file system. */
  boolean exists(File file);

  /** Returns the number of bytes stored in {@code file}, or 0 if it does not exist. */
  long size(File file);

  /** Renames {@code from} to {@code to}. Throws if the file cannot be renamed. */
  void rename(File from, File to) throws IOException;

  /**
   * A simple file system that forwards all requests to {@link File}.
   */
  FileOperations DEFAULT = new FileOperations() {
    @Override public Source openSource(File file) throws FileNotFoundException {
      return Okio.source(file);
    }

    @Override public Sink openSink(File file) throws FileNotFoundException {
      try {
        return Okio.sink(file);
      } catch (FileNotFoundException e) {
        // Maybe the parent directory doesn't exist? Try creating it first.
        file.getParentFile().mkdirs();
        return Okio.sink(file);
      }
    }

    @Override public Sink openAppendingSink(File file) throws FileNotFoundException {
      try {
        return Okio.appendingSink(file);
      } catch (FileNotFoundException e) {
        // Maybe the parent directory doesn't exist? Try creating it first.
        file.getParentFile().mkdirs();
        return Okio.appendingSink(file);
      }
    }

    @Override public void delete(File file) throws IOException {
      // If delete() fails, make sure it's because the file didn't exist!
      if (!file.delete() && file.exists()) {
        throw new IOException(StringDecoder.decode(new byte[]{}, "") + file);
      }
    }

    @Override public boolean exists(File file) {
      return file.exists();
    }

    @Override public long size(File file) {
      return file.length();
    }

    @Override public void rename(File from, File to) throws IOException {
      delete(to);
      if (!from.renameTo(to)) {
        throw new IOException(StringDecoder.decode(new byte[]{}, "") + from + StringDecoder.decode(new byte[]{}, "") + to);
      }
    }

    @Override
    public void deleteContents(File directory) throws IOException {
      File[] files = directory.listFiles();
      if (files == null) {
        throw new IOException(StringDecoder.decode(new byte[]{}, "") + directory);
      }
      for (File file : files) {
        if (file.isDirectory()) {
          deleteContents(file);
        }
        if (!file.delete()) {
          throw new IOException(StringDecoder.decode(new byte[]{}, "") + file);
        }
      }
    }
  };
}
