/*
 * Checks MD5 hex digests of strings and files, and the HH:mm:ss text for a count of seconds.
 */
package com.dh.commonutilslib;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DigestAndTimeTest {

    @Test
    public void md5OfStringsAndFiles() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        File file = File.createTempFile("md5", ".apk");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("abc");
        }
        // The file holds the same bytes as the string "abc", so both digests match.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getFileMD5(file));
        // A missing file gives null rather than an exception.
        assertNull(MD5.getFileMD5(new File(file.getPath() + ".missing")));
    }

    @Test
    public void countdownText() {
        assertEquals("02:00:00", TimeUtil.convertSecondsToTime(7200));
        // 3725 = 3600 + 2·60 + 5, which gives 01:02:05.
        assertEquals("01:02:05", TimeUtil.convertSecondsToTime(3725));
        assertEquals("00:00:59", TimeUtil.convertSecondsToTime(59));
        assertEquals("00:00:00", TimeUtil.convertSecondsToTime(0));
    }
}
