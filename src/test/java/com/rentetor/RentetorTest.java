package com.rentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentetor.logger.AndroidLogger;
import com.rentetor.logger.LoggerFactory;
import com.rentetor.logger.SystemOutLogger;
import com.rentetor.util.IOUtil;
import com.zalsavo.td.Game;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies android.util.Log, so what AndroidLogger writes can be read back through
 * Game.logs.
 */
@RunWith(RobolectricTestRunner.class)
public class RentetorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loggersWriteErrorsButNotInfoByDefault() {
        PrintStream stderr = System.err;
        PrintStream stdout = System.out;
        // Both streams write into one buffer, so the assertion below also proves that info reached
        // neither of them.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        System.setOut(new PrintStream(out, true));
        try {
            SystemOutLogger logger = new SystemOutLogger();
            logger.error(RentetorTest.class, "one");
            logger.error(RentetorTest.class, "two", 2);
            logger.info(RentetorTest.class, "not shown");
        } finally {
            // Restoring in finally keeps a failing logger from leaving later tests writing into
            // this buffer.
            System.setErr(stderr);
            System.setOut(stdout);
        }
        // Each line is the simple class name in brackets, a colon and the message, and an extra
        // argument adds a space, itself and a space: "two" with 2 gives "two 2 ".
        assertEquals("[RentetorTest]:one\n[RentetorTest]:two 2 \n", out.toString());

        // AndroidLogger logs under the tag "super", and the finally puts the System.out logger
        // back for the other tests.
        LoggerFactory.setLogger(new AndroidLogger());
        try {
            LoggerFactory.logger.error(RentetorTest.class, "three");
        } finally {
            LoggerFactory.setLogger(new SystemOutLogger());
        }
        assertEquals("[RentetorTest]:three\n", Game.logs("super"));
    }

    @Test
    public void aFullDiskGivesNoSpaceIOException() {
        // Only the no-space message becomes a NoSpaceIOException, and any other message keeps the
        // first exception as the cause.
        assertTrue(SuperIOException.newIOException(new IOException("No space left on device")) instanceof NoSpaceIOException);
        SuperIOException other = SuperIOException.newIOException(new IOException("Permission denied"));
        assertFalse(other instanceof NoSpaceIOException);
        assertEquals("Permission denied", other.getCause().getMessage());
    }

    @Test
    public void ioFailuresAreSuperIOExceptions() throws Exception {
        // A plain file where a directory must go makes every directory below it impossible to
        // create.
        File blocker = folder.newFile("blocker");
        try {
            IOUtil.makeDirs(new File(blocker, "dir"));
            fail();
        } catch (SuperIOException expected) {
        }
        try {
            IOUtil.copyFile(new File(folder.getRoot(), "missing"), new File(folder.getRoot(), "copy"));
            fail();
        } catch (SuperIOException expected) {
            assertFalse(expected instanceof NoSpaceIOException);
        }
        File src = folder.newFile("src");
        Files.write(src.toPath(), new byte[10000]);
        File dst = new File(folder.getRoot(), "new/dst");
        // The directory "new" does not exist yet, so makeDirs has to run before copyFile.
        IOUtil.makeDirs(dst.getParentFile());
        IOUtil.copyFile(src, dst);
        assertEquals(10000, dst.length());
    }
}
