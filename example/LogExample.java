/*
 * Runs the library end to end: picks the log directory from the first argument or "logs", names
 * the log, writes a two-line entry, logs a caught parse failure, cleans the folder and prints the
 * log path.
 */
import java.io.File;
import java.io.IOException;
import org.daldeVan.DaldeVan;

// A caller of the library: java -cp target/classes example/LogExample.java [dir]
public class LogExample
{
    public static void main(String[] args) throws IOException
    {
        File dir = new File(args.length > 0 ? args[0] : "logs");
        dir.mkdirs();
        DaldeVan.setLogDir(dir.getPath());
        DaldeVan.setLogName("example");
        DaldeVan.setLog("Example", "Started\nwith two lines", true, false);
        try
        {
            Integer.parseInt("not a number");
        }
        catch (NumberFormatException e)
        {
            DaldeVan.exeptionActions("Example", e);
        }
        // Passing true removes only dated logs older than the cutoff, so this run's log stays.
        DaldeVan.logCleaner(true);
        System.out.println("Log file: " + DaldeVan.getLogFile());
    }
}
