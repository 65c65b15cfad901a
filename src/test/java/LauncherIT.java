import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The built Launcher.jar, started as users start it, starts the stand-in application. */
class LauncherIT
{
   @TempDir
   Path temp;

   /** An install folder with a copy of the built jar and stand-in, and the given startup.properties. */
   private Path install(String name, String properties) throws Exception
   {
      Path dir = Files.createDirectories(temp.toRealPath().resolve(name));
      Files.copy(Path.of("target", "Launcher.jar"), dir.resolve("Launcher.jar"));
      Files.copy(Path.of("target", "stubs", "classes", "StandInApplication.class"),
            Files.createDirectories(dir.resolve("stubs/classes")).resolve("StandInApplication.class"));
      Files.writeString(Files.createDirectories(dir.resolve("startup")).resolve("startup.properties"),
            "JAVAPATH=java\nLAUNCHCLASS=StandInApplication\n" + properties);
      return dir;
   }

   /** Runs java -jar jar from workDir on the Java runtime in javaHome, expects exit code 0, returns what the stand-in wrote. */
   private List<String> launch(String javaHome, String jar, Path workDir, Path installDir) throws Exception
   {
      String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
      Path log = temp.resolve("launcher.log");
      // Headless, so an error window fails the run instead of waiting to be closed.
      Process launcher = new ProcessBuilder(java, "-Djava.home=" + javaHome, "-Djava.awt.headless=true", "-jar", jar)
            .directory(workDir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
      assertEquals(0, launcher.waitFor(), Files.readString(log));
      Path report = installDir.resolve("launched.txt");
      for(int i = 0; i < 300 && !Files.exists(report); i++) Thread.sleep(100);
      return Files.readAllLines(report);
   }

   @Test
   void startsTheApplicationFromTheProperties() throws Exception
   {
      String language = " -Duser.language=" + System.getProperty("user.language");
      String javaHome = System.getProperty("java.home");

      // (a) every key, started by path from another working folder
      Path full = install("full", "CLASSPATH=stubs\\\\classes;lib\\\\extra.jar\nJVM_STARTING_HEAP=64m\n"
            + "JVM_MAXIMUM_HEAP=256m\nUSER_REGION=GB\nJVMOPTIONS=-Dlaunched.by=launcher -Xss2m\n");
      List<String> lines = launch(javaHome, full.resolve("Launcher.jar").toString(), temp, full);
      assertTrue(lines.get(0).endsWith(
            "-Xms64m -Xmx256m" + language + " -Duser.region=GB -Dlaunched.by=launcher -Xss2m"), lines.get(0));
      assertEquals("classpath=stubs/classes:lib/extra.jar", lines.get(1));
      assertEquals("dir=" + full, lines.get(2));

      // (b) only the required keys, started from inside the install folder
      Path plain = install("plain", "CLASSPATH=stubs\\\\classes\n");
      lines = launch(javaHome, "Launcher.jar", plain, plain);
      assertTrue(lines.get(0).endsWith("-Xms128m -Xmx128m" + language + " -Duser.region=US"), lines.get(0));
      assertEquals("classpath=stubs/classes", lines.get(1));
      assertEquals("dir=" + plain, lines.get(2));

      // (c) a Java runtime in a folder whose path holds a space
      Path spacedHome = Files.createSymbolicLink(temp.toRealPath().resolve("java runtime"), Path.of(javaHome));
      Path spaced = install("spaced", "CLASSPATH=stubs\\\\classes\n");
      lines = launch(spacedHome.toString(), "Launcher.jar", spaced, spaced);
      assertEquals("dir=" + spaced, lines.get(2));
   }
}
