/*
 * Stand-in for the application that the launcher starts; that application is another program and
 * no part of this project. It writes what it was started with into launched.txt in its working
 * folder: its JVM options, its class path, its working folder and its arguments.
 */
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class StandInApplication
{
   public static void main(String[] args) throws Exception
   {
      List<String> lines = List.of(
            "options=" + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()),
            "classpath=" + System.getProperty("java.class.path"),
            "dir=" + System.getProperty("user.dir"),
            "args=" + String.join(" ", args));
      // Written aside and moved, so a reader never sees half a file.
      Path written = Files.write(Path.of("launched.txt.part"), lines);
      Files.move(written, Path.of("launched.txt"), StandardCopyOption.ATOMIC_MOVE);
   }
}
