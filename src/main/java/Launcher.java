/*
 * Finds an install directory from the JVM class path, reads startup/startup.properties under it,
 * turns those values plus defaults into a java command line, and starts that command as a separate
 * process in the install directory. execute drives the order: getInstallDir, then
 * readStartupProperties (which calls getJavaCommandString to set javacommand and build
 * commandList), then launchApplication only when commandList was built. Errors stop the sequence
 * and show a message window through showError instead of launching.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class Launcher  
{
   /**
    * Set once by execute; it is used both to find the properties file and as the working directory
    * of the started process.
    */
   private String INSTALL_DIR;
   private JFrame frame = null;
   private JTextArea msgArea = null;
   private Properties startupProperties = null;

   private  String PROP_FILE_ABSOLUTE_PATH;
   /* Hardcoded default values in case the properties are missing */
   private final String DEFAULT_USER_LANGUAGE="en";
   private final String DEFAULT_USER_REGION="US";
   private final String DEFAULT_JVM_STARTING_HEAP = "128m";
   private final String DEFAULT_JVM_MAXIMUM_HEAP  = "128m";
   private final String DEFAULT_JVM_OTHER_OPTIONS = "";

   /* values to be picked up from startup.properties file */
   private final String PROPERTY_JAVAPATH = "JAVAPATH";
   private final String PROPERTY_CLASSPATH = "CLASSPATH";
   private final String PROPERTY_LAUNCHCLASS = "LAUNCHCLASS";
   private final String PROPERTY_STARTING_HEAP = "JVM_STARTING_HEAP";
   private final String PROPERTY_MAXIMUM_HEAP = "JVM_MAXIMUM_HEAP";
   private final String PROPERTY_JVM_OPTIONS = "JVMOPTIONS";

   /* values to be picked up from startup.properties file, used when the System props are not set */
   private final String PROPERTY_USER_LANGUAGE="USER_LANGUAGE";
   private final String PROPERTY_USER_REGION ="USER_REGION";

   /**
    * Stays null unless all three required keys were found and no exception occurred; execute uses
    * that null to skip launching.
    */
   private ArrayList<String> commandList=null;
   /**
    * Full path of the java executable, set as a side effect of getJavaCommandString;
    * readStartupProperties uses its length to cut the executable off the front of the command
    * string.
    */
   private String javacommand;

   public static void main(String[] args)
   {
     new Launcher().execute();
   }

   /**
    * Class path entries are checked in order and the first match wins; if none matches, a fixed
    * folder under the user's home directory is used.
    */
   private String getInstallDir()
   {
        String installDir=null;
        String cp = System.getProperty("java.class.path");
        System.out.println("cp is " + cp);

        StringTokenizer st = new StringTokenizer(cp, System.getProperty("path.separator"));
       while(st.hasMoreTokens())
       {
             String token = st.nextToken();
             System.out.println("token is " + token);
             // The class is in the default package, so this compares against exactly
             // "Launcher.jar", meaning the jar was named relative to the working directory.
             if(token.equals(this.getClass().getName() + ".jar"))
             {
                  installDir = System.getProperty("user.dir");
                  /* Launcher.jar is in the working directory */
                  break;
             }
             else if(token.endsWith(System.getProperty("file.separator") + "Launcher.jar"))
             {
                   // classpath contains Launcher.jar
                   File launcherJar = new File(token);
                   // Example: the entry "/opt/app/Launcher.jar" gives "/opt/app"; the entry ends
                   // in separator plus file name, so a parent always exists.
                   installDir = launcherJar.getParentFile().getAbsolutePath();
                  break;
             }
       }

       if(installDir == null)
       {
              installDir = System.getProperty("user.home") + System.getProperty("file.separator") + "Cisco_Network_Assistant";
       }

       System.out.println("installdir is: " + installDir);
       return(installDir);
   }


   private void execute()
   {
       INSTALL_DIR = getInstallDir();
       PROP_FILE_ABSOLUTE_PATH = INSTALL_DIR +
                                       System.getProperty("file.separator") +
                                         "startup" +
                                        System.getProperty("file.separator") +
                                        "startup.properties";

       // Checking first gives a specific message instead of the file-not-found exception text that
       // readStartupProperties would show.
       File propfile = new File(PROP_FILE_ABSOLUTE_PATH);
       if(propfile.exists() == false)
       {
              showError("Cannot find startup.properties file");
              return;
       }

       readStartupProperties();
       if(commandList != null) launchApplication();
   }


    private void launchApplication()
    {
        try {
            File baseDir = new File(INSTALL_DIR);
            ProcessBuilder pb = new ProcessBuilder(commandList);
            pb.directory(baseDir);
            // The launcher exits right after start, without waiting for the child or reading its
            // output streams.
            Process p = pb.start();
            System.exit(0);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            showError(" Error in Runtime.exec ");
        }
    }


   /**
    * Children are removed depth-first before the directory itself; a directory that is not
    * writable is not emptied, and every delete result is ignored, so failures pass silently.
    */
   private void deleteDirectory(File filename)
   {
        if(filename.isDirectory() && filename.canWrite())
        {
           File[] files = filename.listFiles();
           for(int i = 0; i < files.length; i++)
           {
                   if(files[i].exists())
                   {

                        if(files[i].isDirectory())
                        {
                             deleteDirectory(files[i]);
                        }
                        else
                        {
                             files[i].delete();
                        }

                  } // file exists
           } //end for
        }
        else if(filename.exists() && filename.canWrite())
        {
             filename.delete();
        }

       if(filename.exists()) // delete the directory itself, after children have been deleted
       filename.delete();

   }



   private void readStartupProperties()
   {
        File f = new File(PROP_FILE_ABSOLUTE_PATH);
        try(FileInputStream inputStream = new FileInputStream(f)){
                 startupProperties = new Properties();
                 startupProperties.load(inputStream);
                // All three keys must be present, otherwise only the error window appears and
                // commandList stays null.
                if((startupProperties.containsKey(PROPERTY_JAVAPATH)== false)||
                     (startupProperties.containsKey(PROPERTY_CLASSPATH) == false) ||
                     (startupProperties.containsKey(PROPERTY_LAUNCHCLASS) == false) )
                 {
                     showError("Required Startup properties not found");
                 }
                 else
                 {
                 /* launch this program from a arraylist of commands
                    each command as is, and each arg as is
                  */
                String commandString = getJavaCommandString();
                commandList = new ArrayList<>();
                // The java path stays one argument; the rest of the command is split on whitespace,
                // so no value in it may contain spaces or it becomes several arguments.
                commandList.add(javacommand);
                // Example: "C:\Program Files\Java\jre\bin\javaw -Xms128m -Xmx128m ..." yields the
                // whole javaw path as the first element, then "-Xms128m", "-Xmx128m" and so on, so
                // spaces inside java.home do not split the executable.
                StringTokenizer tokenizer = new StringTokenizer(commandString.substring(javacommand.length()));
                while(tokenizer.hasMoreTokens())
                {
                     String element = tokenizer.nextToken();
                    commandList.add(element);
                }
                 }

              }
                 catch(Exception e)
                 {
                      // The message may be null for some exceptions; showError turns null into an
                      // empty text.
                      e.printStackTrace();
                      showError(e.getMessage());
                 }
  }

/**
 * Builds one space-separated string: executable, -Xms, -Xmx, -Duser.language, -Duser.region, any
 * extra options, -classpath and the launch class; with defaults on Unix it looks like
 * ".../bin/java -Xms128m -Xmx128m -Duser.language=en -Duser.region=US -classpath lib/a.jar Main".
 */
private String getJavaCommandString()
{
       /*
        The java executable is taken from java.home
       */
       javacommand = System.getProperty("java.home") + System.getProperty("file.separator") +
                                      "bin" + System.getProperty("file.separator") +
                                      ((System.getProperty("os.name").startsWith("Windows")== false) ?
                                          "java" : "javaw");

      // CLASSPATH is written with backslashes and semicolons and converted to local separators; on
      // Unix "lib\a.jar;lib\b.jar" becomes "lib/a.jar:lib/b.jar". The pattern "\\\\" is the regex
      // for a single backslash.
      String classpath = startupProperties.getProperty(PROPERTY_CLASSPATH);
     
      /* The hardcoded standard is \ as the file separator */
      if((System.getProperty("file.separator").equals("\\")) == false)
      {
         // File.separator is not \. Tranform \ to this ..
         classpath = classpath.replaceAll("\\\\",  System.getProperty("file.separator"));
      }

      if((System.getProperty("path.separator").equals(";")) == false)
      {
            // PATH.SEPARATOR is not ;  . .Tranform it
             classpath = classpath.replaceAll(";", System.getProperty("path.separator"));
      }

     // Read without a null check; the key is guaranteed by the check in readStartupProperties.
     String LAUNCHCLASS  = startupProperties.getProperty(PROPERTY_LAUNCHCLASS);
/*
     system properties override startup properties
*/
      String USER_LANGUAGE = System.getProperty("user.language");
      // Lookup order is the system property, then USER_LANGUAGE from the file, then "en"; a value
      // from the file is used only when the system property is absent.
      if(USER_LANGUAGE == null)
      {
          USER_LANGUAGE = startupProperties.getProperty(PROPERTY_USER_LANGUAGE);
          if(USER_LANGUAGE == null)
          USER_LANGUAGE = DEFAULT_USER_LANGUAGE;
     }

     String USER_REGION = System.getProperty("user.region");
     // Same order as the language: system property, then USER_REGION from the file, then "US".
     if(USER_REGION == null)
     {
          USER_REGION = startupProperties.getProperty(PROPERTY_USER_REGION);
          if(USER_REGION == null)
            USER_REGION = DEFAULT_USER_REGION;
      }

    // Each heap value falls back to "128m" separately, so setting only one of them in the file
    // leaves the other at the default.
    String JVM_STARTING_HEAP = startupProperties.getProperty(PROPERTY_STARTING_HEAP);
    if(JVM_STARTING_HEAP== null) JVM_STARTING_HEAP= DEFAULT_JVM_STARTING_HEAP;
    String JVM_MAXIMUM_HEAP= startupProperties.getProperty(PROPERTY_MAXIMUM_HEAP);
    if(JVM_MAXIMUM_HEAP == null) JVM_MAXIMUM_HEAP= DEFAULT_JVM_MAXIMUM_HEAP;

    // JVMOPTIONS may hold several space-separated options, since readStartupProperties later
    // splits the whole string on whitespace.
    String JVM_OTHER_OPTIONS = startupProperties.getProperty(PROPERTY_JVM_OPTIONS);
    if(JVM_OTHER_OPTIONS == null) JVM_OTHER_OPTIONS = DEFAULT_JVM_OTHER_OPTIONS;


     StringBuffer buf = new StringBuffer();
     buf.append("-Xms").append(JVM_STARTING_HEAP).append(" ");
     buf.append("-Xmx").append(JVM_MAXIMUM_HEAP).append(" ");
     buf.append("-Duser.language=").append(USER_LANGUAGE).append(" ");
     buf.append("-Duser.region=").append(USER_REGION);

     // An empty option string is skipped so the command gets no extra blank segment.
     if(JVM_OTHER_OPTIONS.equals("") == false)
      buf.append(" ").append(JVM_OTHER_OPTIONS);

      StringBuffer command = new StringBuffer("");
      command.append(javacommand).append(" ");
      command.append(buf.toString()).append(" ");
      command.append("-classpath ").append(classpath).append(" ");
      command.append(LAUNCHCLASS);

      System.out.println("command generated is:");
      System.out.println(command.toString());
      return(command.toString());
}

  /**
   * Shows the message in a window half the screen size, centered; on a 1920x1080 screen that is
   * 960x540 at (480,270). Closing it ends the process because of EXIT_ON_CLOSE, and the open
   * window keeps the JVM running after execute returns.
   */
  private void showError(String errorMessage)
  {
     if(errorMessage == null)
          errorMessage= "";
     msgArea =new JTextArea();
     msgArea.setText(errorMessage);
     frame =new JFrame();
     frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
     Toolkit tk=Toolkit.getDefaultToolkit();
     Dimension dim=tk.getScreenSize();

     int width=(int)(0.5 * dim.width);
     int height=(int)(0.5 * dim.height);

     int x = dim.width/2 - width/2;
     int y = dim.height/2- height/2;

     frame.setLocation(x,y);
     msgArea.setPreferredSize(new Dimension(width,height));
     msgArea.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

     frame.setTitle("Startup Error" );
     frame.getContentPane().add(msgArea);

     frame.pack();
     frame.setVisible(true);
   }

}
