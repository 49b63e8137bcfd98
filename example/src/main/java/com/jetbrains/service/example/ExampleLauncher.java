/*
 * Starts SimpleJettyService from the command line as a launcher would. main turns the home folder
 * and name=value arguments into a Context through createContext, calls configure and then start on
 * the same context, and registers a shutdown hook that stops the service gracefully and prints its
 * status. It exits with 2 when no home is given and with 1 when no config folder is found.
 */
package com.jetbrains.service.example;

import com.jetbrains.launcher.AppExitCode;
import com.jetbrains.launcher.AppFixedFiles;
import com.jetbrains.service.jetty.SimpleJettyService;
import com.jetbrains.service.jetty.context.StartupContextProvider;
import com.jetbrains.service.launcher.conf.provider.ServiceConfProviderImpl;
import com.jetbrains.service.util.contract.ServiceConfLocationResolver;
import com.jetbrains.service.util.contract.service.context.ConfiguringContextProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the launcher's part: configures and starts SimpleJettyService on a service home, and shuts
 * it down when the process is stopped.
 * Usage: ExampleLauncher SERVICE_HOME [name=value ...]
 */
public class ExampleLauncher {
  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("Usage: ExampleLauncher SERVICE_HOME [name=value ...]");
      System.exit(2);
    }
    File home = new File(args[0]).getAbsoluteFile();
    Context context = createContext(home, Arrays.copyOfRange(args, 1, args.length));
    // createContext returns null when the provider finds no config folder for the home, so the
    // message points at the location file under home.
    if (context == null) {
      System.err.println("No service config folder: check " + new File(home, ServiceConfLocationResolver.SERVICE_CONF_LOCATION_FILE_NAME));
      System.exit(1);
    }

    SimpleJettyService service = new SimpleJettyService();
    // configure runs before start with the same Context, the order the tests also use.
    service.configure(context);
    service.start(context);
    System.out.println("Status: " + service.getStatus().getStatus());

    // main returns after start, and the graceful stop runs only when the JVM shuts down; force is
    // false and SUCCESS is suggested as the exit code.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      service.shutdown(false, AppExitCode.SUCCESS);
      System.out.println("Status: " + service.getStatus().getStatus());
    }));
  }

  /**
   * The context for a service home and name=value settings, with the config folder that the
   * provider finds for that home; null when it finds none.
   */
  static Context createContext(File home, String[] settingArgs) {
    String confFolder = new ServiceConfProviderImpl().getAppConfigFolderPath(new AppFixedFiles(home));
    if (confFolder == null) {
      return null;
    }
    Map<String, String> settings = new HashMap<>();
    for (String settingArg : settingArgs) {
      // Limit 2 splits only at the first '=': "a=b=c" gives name "a" and value "b=c", and "flag"
      // with no '=' gives value "". A repeated name keeps its last value.
      String[] nameAndValue = settingArg.split("=", 2);
      settings.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
    }
    return new Context(home, new File(confFolder), settings);
  }

  /**
   * One object serves as both the configuring and the startup context, so configure and start see
   * the same home, config folder and settings. getNewProperties hands back the settings map
   * itself, and debug is always off.
   */
  static class Context implements ConfiguringContextProvider, StartupContextProvider {
    private final File myHome;
    private final File myConfFolder;
    private final Map<String, String> mySettings;

    Context(File home, File confFolder, Map<String, String> settings) {
      myHome = home;
      myConfFolder = confFolder;
      mySettings = settings;
    }

    @Override
    public Map<String, String> getNewProperties() {
      return mySettings;
    }

    @Override
    public File getServiceHome() {
      return myHome;
    }

    @Override
    public File getAppConfFolder() {
      return myConfFolder;
    }

    @Override
    public boolean isDebugEnabled() {
      return false;
    }
  }
}
