import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A startup error shows one "Startup Error" window with its own message. Needs a display. */
class LauncherTest
{
   @TempDir
   Path installDir;

   /** Runs Launcher.main with the install folder pointed at installDir; returns the visible error texts. */
   private List<String> errorsShown() throws Exception
   {
      String classPath = System.getProperty("java.class.path");
      System.setProperty("java.class.path", installDir.resolve("Launcher.jar").toString());
      try
      {
         Launcher.main(new String[0]);
      }
      finally
      {
         System.setProperty("java.class.path", classPath);
      }
      List<String> texts = Arrays.stream(Frame.getFrames())
            .filter(f -> f.isVisible() && "Startup Error".equals(f.getTitle()))
            .map(f -> ((JTextArea) ((JFrame) f).getContentPane().getComponent(0)).getText())
            .collect(Collectors.toList());
      Arrays.stream(Frame.getFrames()).forEach(Frame::dispose);
      return texts;
   }

   @Test
   void showsOnlyTheErrorThatHappened() throws Exception
   {
      // (a) no startup.properties
      assertEquals(List.of("Cannot find startup.properties file"), errorsShown());

      // (b) a required property missing; commandList stays null, so nothing can be launched
      Files.writeString(Files.createDirectories(installDir.resolve("startup")).resolve("startup.properties"),
            "JAVAPATH=java\nCLASSPATH=stubs\\\\classes\n");
      assertEquals(List.of("Required Startup properties not found"), errorsShown());
   }
}
