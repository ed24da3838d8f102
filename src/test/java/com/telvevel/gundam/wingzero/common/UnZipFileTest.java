/*
 * Checks that UnZipFile unpacks a zip into the folder that holds it and creates the parent folders
 * of entries itself.
 */
package com.telvevel.gundam.wingzero.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The profile's resources come as a zip that the connect unpacks beside it. */
public class UnZipFileTest {

    @Test
    public void unpacksFilesInFoldersThatHaveNoEntryOfTheirOwn() throws Exception {
        // Each run uses a fresh temporary folder, so earlier output cannot make the test pass.
        File folder = Files.createTempDirectory("profiles").toFile();
        File zip = new File(folder, "meta_data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only the file entry is written, with no "images/" directory entry, so unZip must
            // create that folder on its own.
            out.putNextEntry(new ZipEntry("images/robot.png"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
        }

        // unZip takes the zip's path, reports success with true and writes "images/robot.png"
        // beside the zip.
        assertTrue(new UnZipFile().unZip(zip.getPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder, "images/robot.png").toPath()));
    }
}
