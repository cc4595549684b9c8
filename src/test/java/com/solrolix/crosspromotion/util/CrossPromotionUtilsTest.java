package com.solrolix.crosspromotion.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void md5UtilMainPrintsTheMd5OfItsString() throws Throwable {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // With an empty argument array the printed digest depends only on what main hashes
            // itself.
            MD5Util.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("a8aaeb6804ddfa34880a8c75be43f95c\n", out.toString());
    }

    @Test
    public void randomChoiceFollowsTheWeights() {
        // Weight is the string length, so both empty strings weigh 0 and must never be picked over
        // 50 draws.
        RandUtil.GetWeight<String> length = new RandUtil.GetWeight<String>() {
            @Override
            public int getWeight(String p) {
                return p.length();
            }
        };
        for (int i = 0; i < 50; i++) {
            assertEquals("abc", new RandUtil<String>().random(Arrays.asList("", "abc", ""), length));
        }
    }

    @Test
    public void saveFileKeepsNothingWhenItFails() throws Exception {
        File saved = new File(folder.getRoot(), "a.jpg");
        IOUtil.saveFile(new byte[] {1, 2, 3}, saved.getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));

        // The parent directories do not exist, and saveFile must neither create them nor leave a
        // file behind.
        File unsaved = new File(folder.getRoot(), "no/such/dir.jpg");
        IOUtil.saveFile(new byte[] {1}, unsaved.getPath());
        assertFalse(unsaved.exists());
    }
}
