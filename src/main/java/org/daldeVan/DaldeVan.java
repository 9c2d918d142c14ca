/*
 * A static file logger: setLogDir and setLogName choose the target file, then setLog appends
 * context-tagged lines to it and echoes them to standard output. Log names carry their creation
 * time, which logCleaner parses back to delete files older than seven days, or else deletes every
 * file in the directory. exeptionActions writes an exception's messages and stack frames through
 * setLog. All methods share the static logDir and fileName, so these should be set before logging.
 */
package org.daldeVan;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class DaldeVan 
{
    public static final String osSeparator = System.getProperty("file.separator");
    /**
     * Twenty-two spaces, the width of the "[yyyy-MM-dd HH:mm:ss] " prefix from getCurrentTime, so
     * indented lines align with the text after a timestamp.
     */
    public static final String indent = " ".repeat(22);
    public static String fileName = "log.log";
    public static String logDir = "";

    //Method deletes log files
    public static void logCleaner(boolean deleteBySevenDays) throws IOException
    {
        File dir = new File(logDir);
        //Check if logDir is directory
        if (!dir.isDirectory()) return;

        File[] fileList = dir.listFiles();
        assert fileList != null;
        for (File file : fileList)
        {
            String fileName = file.getName();
            // In both modes, names containing "gitignore" are kept.
            if (!fileName.contains("gitignore"))
            {
                if (deleteBySevenDays)
                {
                    // Expects a name like the one setLogName builds, date then time joined by "_";
                    // any other file is kept.
                    String[] params = fileName.split("_");
                    if (params.length < 2) continue;
                    String date = params[0];
                    // Rebuilds ISO form: "yyyy.MM.dd" and "HH-mm-ss" become "yyyy-MM-ddTHH:mm:ss",
                    // which LocalDateTime.parse accepts.
                    date = date.replace('.', '-');
                    String time = params[1];
                    time = time.replace('-', ':');
                    String dateTime = date + "T" + time;

                    LocalDateTime now = LocalDateTime.now();
                    LocalDateTime logDateTime;
                    try
                    {
                        logDateTime = LocalDateTime.parse(dateTime);
                    }
                    catch (DateTimeParseException e)
                    {
                        // A name that does not parse as a date-time is skipped, not deleted.
                        continue;
                    }
                    Duration duration = Duration.between(logDateTime, now);
                    // toDays truncates, so a file is deleted only once it is at least eight whole
                    // days old, and abs also treats future times as old.
                    long diff = Math.abs(duration.toDays());
                    if (diff > 7) setLog("Log cleaner", "File " + file.getName() + " is deleted: " + file.delete(), true, false);
                }
                else setLog("Log cleaner", "File " + file.getName() + " is deleted: " + file.delete(), true, false);
            }
        }
    }

    //Method which sets log name from the current time and the given name
    public static void setLogName(String name)
    {
        // Example: "[yyyy-MM-dd HH:mm:ss] " becomes "yyyy.MM.dd_HH-mm-ss_". Dashes must turn into
        // dots before colons turn into dashes, or the date and time parts could not be told apart.
        String time = getCurrentTime();
        time = time.replace("[", "");
        time = time.replace("]", "");
        time = time.replace("-", ".");
        time = time.replace(":", "-");
        time = time.replace(" ", "_");
        fileName = time + name +  ".log";
    }

    //Method which sets directory where we store logs
    public static void setLogDir(String dir)
    {
        logDir = dir;
    }


    public static File getLogFile()
    {
        return new File(logDir + osSeparator + fileName);
    }

    public static void setLog(String context, String text, boolean addTime, boolean addIndent) throws IOException
    {
        File log = getLogFile();
        String finalText = "";
        if (addIndent) finalText+=indent;
        if (addTime) finalText+=getCurrentTime();
        finalText+="["+context+"] ";
        finalText+=text;
        // Continuation lines of multi-line text get the same indent.
        finalText = finalText.replace("\n", "\n"+indent);
        // Opened in append mode and closed on every call.
        FileWriter writer = new FileWriter(log, true);
        writer.write(finalText+ "\r\n");
        System.out.println(finalText);
        writer.close();
    }

    public static String getCurrentTime()
    {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        return "["+dtf.format(now)+"] ";
    }

    public static void clearFile(File file) throws IOException
    {
        // Append flag false truncates the file to zero length.
        FileWriter writer = new FileWriter(file, false);
        writer.write("");
        writer.close();
    }

    public static boolean deleteFile(File file)
    {
        return file.delete();
    }

    public static boolean exeptionActions(String logContext, Exception ex)
    {
        try {
            // Header without time, then the timestamped messages, then one indented line per stack
            // frame.
            setLog(logContext, "Ошибка!", false, false);
            setLog(logContext, ex.getLocalizedMessage()+"\n"+ex.getMessage(), true, false);
            for (StackTraceElement trace : ex.getStackTrace())
            {
                setLog(logContext, trace.toString(), false, true);
            }
        } catch (RuntimeException | IOException exc) {
            exc.printStackTrace();
        }
        return true;
    }
}
