/*
 * Exercises FileOperations.DEFAULT against a temporary folder. It writes, appends and reads
 * through Okio sinks and sources, and checks size, rename, delete and deleteContents. It then
 * checks the errors raised for a path that does not exist.
 */
package filesystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CodecFileOperationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final FileOperations fs = FileOperations.DEFAULT;

    @Test
    public void writesAppendsRenamesSizesAndDeletes() throws Exception {
        File dir = tmp.newFolder("root");
        // Neither a nor a/b exists yet, so openSink has to create the missing parent folders.
        File file = new File(dir, "a/b/c.txt");
        try (BufferedSink sink = Okio.buffer(fs.openSink(file))) {
            sink.writeUtf8("ab");
        }
        // Appending to a file that does not exist creates it, including its x folder.
        try (BufferedSink sink = Okio.buffer(fs.openAppendingSink(new File(dir, "x/new.txt")))) {
            sink.writeUtf8("n");
        }
        // The append keeps the earlier "ab", so the file holds 2 + 2 characters and size reports
        // 4.
        try (BufferedSink sink = Okio.buffer(fs.openAppendingSink(file))) {
            sink.writeUtf8("cd");
        }
        assertEquals(4, fs.size(file));

        File moved = new File(dir, "a/d.txt");
        fs.rename(file, moved);
        assertFalse(fs.exists(file));
        try (BufferedSource source = Okio.buffer(fs.openSource(moved))) {
            assertEquals("abcd", source.readUtf8());
        }
        fs.delete(moved);
        assertFalse(fs.exists(moved));
        // The size of a missing file is 0, not an error.
        assertEquals(0, fs.size(moved));

        // deleteContents removes everything inside the folder, the a and x trees included, and
        // keeps the folder itself.
        fs.deleteContents(dir);
        assertTrue(dir.exists());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void missingFilesAreErrors() throws Exception {
        File missing = new File(tmp.getRoot(), "missing");
        // openSource on a missing file throws the narrower FileNotFoundException, while rename and
        // deleteContents throw IOException.
        try {
            fs.openSource(missing);
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            fs.rename(missing, new File(tmp.getRoot(), "other"));
            fail();
        } catch (IOException expected) {
        }
        try {
            fs.deleteContents(missing);
            fail();
        } catch (IOException expected) {
        }
    }
}
