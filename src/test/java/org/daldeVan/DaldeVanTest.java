/*
 * Checks the static logging utility by reading back the log it writes into a fresh temporary
 * folder for each test. Setup re-points the shared static directory and file name before every
 * test, so no state carries from one test to the next.
 */
package org.daldeVan;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DaldeVanTest
{
    /**
     * Timestamp that starts each log file name; the cleaning test builds past names with it.
     */
    private static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd_HH-mm-ss");
    /**
     * Matches the bracketed date and time that opens a timestamped entry, plus one space.
     */
    private static final String TIME = "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] ";
    /**
     * Width of that prefix: 1 bracket + 19 date-time characters + 1 bracket + 1 space = 22, so
     * continuation lines align under the message.
     */
    private static final String INDENT = " ".repeat(22);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File dir;

    @Before
    public void setUp()
    {
        dir = folder.getRoot();
        DaldeVan.setLogDir(dir.getPath());
        // Set directly so each test writes to a fixed name, which the cleaning tests expect to
        // survive.
        DaldeVan.fileName = "current.log";
    }

    private static String readLog() throws IOException
    {
        return Files.readString(DaldeVan.getLogFile().toPath());
    }

    private File write(String name) throws IOException
    {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), "abc");
        return file;
    }

    @Test
    public void namesTheLogFromTheCurrentTime()
    {
        // The second may change between the two reads, so either formatted time is accepted.
        String before = NAME_TIME.format(LocalDateTime.now());
        DaldeVan.setLogName("x");
        String after = NAME_TIME.format(LocalDateTime.now());
        File log = DaldeVan.getLogFile();
        assertEquals(dir, log.getParentFile());
        assertTrue(log.getName(), Arrays.asList(before + "_x.log", after + "_x.log").contains(log.getName()));
    }

    @Test
    public void setLogAppendsAlignedEntriesAndEchoesThem() throws IOException
    {
        PrintStream out = System.out;
        ByteArrayOutputStream echo = new ByteArrayOutputStream();
        System.setOut(new PrintStream(echo, true));
        try
        {
            DaldeVan.setLog("c", "first\nsecond", true, true);
            DaldeVan.setLog("c", "plain", false, false);
        }
        finally
        {
            // Restored in finally so a failing call cannot leave the console redirected.
            System.setOut(out);
        }
        String text = readLog();
        // Only the timestamped entry gets the prefix and an indented continuation; each entry ends
        // with CRLF while inner breaks stay bare LF.
        assertTrue(text, text.matches(INDENT + TIME + "\\[c\\] first\n" + INDENT + "second\r\n\\[c\\] plain\r\n"));
        assertTrue(echo.toString().contains("[c] plain"));
    }

    @Test
    public void exeptionActionsLogsMessageAndStackTrace() throws IOException
    {
        Exception caught = new IOException("boom");
        assertTrue(DaldeVan.exeptionActions("ctx", caught));
        // Splitting on CRLF keeps the inner LF, so lines[1] holds the message and its indented
        // repeat.
        String[] lines = readLog().split("\r\n");
        StackTraceElement[] trace = caught.getStackTrace();
        assertEquals("[ctx] Ошибка!", lines[0]);
        assertTrue(lines[1], lines[1].matches(TIME + "\\[ctx\\] boom\n" + INDENT + "boom"));
        // One header line, one message entry, then one entry per stack frame.
        assertEquals(2 + trace.length, lines.length);
        assertEquals(INDENT + "[ctx] " + trace[0], lines[2]);
    }

    @Test
    public void logCleanerDeletesAllButGitignoreAndLogsIt() throws IOException
    {
        write("a.log");
        write("b.txt");
        write(".gitignore");
        DaldeVan.logCleaner(false);
        String[] left = dir.list();
        Arrays.sort(left);
        // current.log remains because the cleaner writes its deletion records there.
        assertArrayEquals(new String[] {".gitignore", "current.log"}, left);
        String text = readLog();
        assertTrue(text, text.contains("[Log cleaner] File a.log is deleted: true"));
        assertTrue(text, text.contains("[Log cleaner] File b.txt is deleted: true"));
    }

    @Test
    public void logCleanerDeletesOnlyLogsOlderThanSevenDays() throws IOException
    {
        // These prefixes lie 30 and 2 days back, on either side of the seven-day cutoff; the two
        // undated names must be kept.
        File old = write(NAME_TIME.format(LocalDateTime.now().minusDays(30)) + "_old.log");
        File recent = write(NAME_TIME.format(LocalDateTime.now().minusDays(2)) + "_new.log");
        File plain = write("log.log");
        File undated = write("notes_a.txt");
        DaldeVan.setLogName("now");
        DaldeVan.logCleaner(true);
        assertFalse(old.exists());
        assertTrue(recent.exists() && plain.exists() && undated.exists());
        assertTrue(readLog().contains("File " + old.getName() + " is deleted: true"));

        // A log directory that is a regular file must be left alone without an exception.
        File notADir = write("plain");
        DaldeVan.setLogDir(notADir.getPath());
        DaldeVan.logCleaner(true);
        assertTrue(notADir.exists());
    }

    @Test
    public void clearFileEmptiesAndDeleteFileRemoves() throws IOException
    {
        File file = write("data.txt");
        DaldeVan.clearFile(file);
        assertEquals(0, file.length());
        assertTrue(DaldeVan.deleteFile(file));
        assertFalse(file.exists());
        // Deleting a file that is already gone reports false.
        assertFalse(DaldeVan.deleteFile(file));
    }
}
