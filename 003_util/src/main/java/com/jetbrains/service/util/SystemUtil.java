/*
 * Works out which host names and URLs identify this machine, and offers small file-system checks.
 * Host-name candidates come from environment variables on Windows or from the hostname command
 * elsewhere. They are kept only if they resolve to an address on an up network interface or to
 * loopback, and may be cached for the life of the process. The interface snapshot is likewise
 * taken once and reused. The URL helpers combine those names with a listen port to build every URL
 * form under which a service on this machine may be addressed. The folder checks return null on
 * success and a readable message otherwise.
 */
package com.jetbrains.service.util;

import com.jetbrains.service.util.cmd.CmdUtil;
import com.jetbrains.service.util.cmd.ExecutionContext;
import com.jetbrains.service.util.cmd.ExecutionResult;
import com.jetbrains.service.util.contract.JvmOptions;
import com.jetbrains.service.util.properties.impl.PropertiesBasedConfigurationHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtil {
  public static final String LOOP_BACK_ADDRESS = "127.0.0.1";
  /**
   * Limits, in milliseconds, passed to the command runner: the wait for hostname output and the
   * whole run of the command.
   */
  private static final int WAIT_FOR_HOSTNAME_OUTPUT_MS = 200;
  private static final int MAX_HOSTNAME_EXECUTION_TIME_MS = 5000;
  /**
   * Filtered host-name list filled on the first cached lookup and afterwards handed out only as
   * copies; stays null until loadHostNames runs with caching on.
   */
  private static List<String> localHostNames = null;
  /**
   * Snapshot of the interfaces that were up at the first resolveKnownNetInterfaces call, with
   * their addresses; it is never refreshed afterwards.
   */
  private static Map<NetworkInterface, List<InetAddress>> knownNetworkInterfaces;

  private static Logger LOG = LoggerFactory.getLogger(SystemUtil.class);

  public static boolean isWindows() {
    return System.getProperty("os.name").toLowerCase().startsWith("windows");
  }

  public static boolean isLinux() {
    return System.getProperty("os.name").toLowerCase().startsWith("linux");
  }

  /**
   * Both an os.name starting with "Mac" and one starting with "Darwin" count, compared
   * case-insensitively.
   */
  public static boolean isMac() {
    String osName = System.getProperty("os.name");
    return osName.toLowerCase().startsWith("mac") || osName.toLowerCase().startsWith("darwin");
  }

  /**
   * Windows environment variable; null when it is not defined.
   */
  public static String getComputerName() {
    return System.getenv("COMPUTERNAME");
  }

  public static String getUserDnsDomain() {
    return System.getenv("USERDNSDOMAIN");
  }

  /**
   * System property that lets an installation supply its own DNS suffix, giving an extra
   * computerName.suffix candidate on Windows.
   */
  public static String getCustomDnsDomain() {
    return System.getProperty(JvmOptions.Bundle.CUSTOM_USER_DNS_DOMAIN);
  }

  @NotNull
  public static String getMostSuitableHostName() {
    List<String> localHostNames = getLocalHostNames();
    return localHostNames.size() > 0 ? localHostNames.get(0).toLowerCase() : LOOP_BACK_ADDRESS;
  }

  @NotNull
  public static List<String> getLocalHostNames() {
    return getLocalHostNames(false, false);
  }

  @NotNull
  public static List<String> getLocalHostNames(boolean includeLoopBack) {
    return getLocalHostNames(includeLoopBack, false);
  }

  @NotNull
  public static List<String> getLocalHostNames(boolean includeLoopBack, final boolean fromCache) {
    // loadHostNames returns a new list in both branches, so appending loopback entries below never
    // alters the cached list.
    final List<String> localHostNames = loadHostNames(fromCache);

    if (includeLoopBack) {
      // The loopback literal and its host name are appended after the real names, so they never
      // become the first, preferred entry.
      InetAddress loopBackAddress = InetAddress.getLoopbackAddress();
      localHostNames.add(loopBackAddress.getHostAddress());
      localHostNames.add(loopBackAddress.getHostName());
    }

    return new ArrayList<>(localHostNames);
  }


  /**
   * Collects candidates, most qualified first. On Windows with COMPUTERNAME=build01 and
   * USERDNSDOMAIN=lan the list is [build01.lan, build01], with build01.<custom suffix> between
   * them when the custom property is set. Without COMPUTERNAME, the plain hostname output is used.
   * Elsewhere, hostname -f and then hostname -s each add their output when they exit with 0. Any
   * exception ends collection and returns what was gathered so far.
   */
  @NotNull
  private static List<String> calculateMostSuitableHostNames() {
    List<String> hostNames = new ArrayList<>();
    try {
      if (isWindows()) {
        String computerName = getComputerName();
        if (computerName != null) {
          // COMPUTERNAME is set - take it as base
          String userDomain = getUserDnsDomain();
          if (userDomain != null) {
            hostNames.add(computerName + "." + userDomain);
          }
          String customUserDomain = getCustomDnsDomain();
          if (customUserDomain != null) {
            hostNames.add(computerName + "." + customUserDomain);
          }
          hostNames.add(computerName);
        }
        else {
          addCmdOutputToHostNames("hostname", Collections.emptyList(), hostNames);
        }
      }
      else {
        addCmdOutputToHostNames("hostname", Collections.singletonList("-f"), hostNames);
        addCmdOutputToHostNames("hostname", Collections.singletonList("-s"), hostNames);
      }
    }
    catch (Exception e) {
      LOG.warn("Failed to resolve hostname", e);
    }
    return hostNames;
  }

  @NotNull
  private static List<String> filterLocalHostNames(@NotNull List<String> hostNames) {
    List<String> localHostNames = new ArrayList<>();
    if (hostNames.isEmpty()) {
      return localHostNames;
    }
    if (hostNames.size() == 1 && LOOP_BACK_ADDRESS.equals(hostNames.get(0))) {
      localHostNames.add(LOOP_BACK_ADDRESS);
      return localHostNames;
    }
    List<InetAddress> knownNetInterfaceAddresses;
    try {
      knownNetInterfaceAddresses = getKnownNetInterfaceAddresses();
      LOG.debug(String.format("Known Net Interfaces: %s", knownNetInterfaceAddresses.toString()));
    }
    catch (Throwable ignore) {
      LOG.debug("Can not resolve known net interfaces", ignore);
      return localHostNames;
    }
    for (String hostName : hostNames) {
      if (LOOP_BACK_ADDRESS.equals(hostName)) {
        localHostNames.add(hostName);
        continue;
      }
      if (isKnownNetInterfaceAddress(hostName, knownNetInterfaceAddresses)) {
        localHostNames.add(hostName);
        continue;
      }
      LOG.debug(String.format("None of InetAddresses corresponding to %s belongs to known net interface of installation server", hostName));
    }
    return localHostNames;
  }

  private static boolean isKnownNetInterfaceAddress(String hostName, List<InetAddress> knownNetInterfaceAddresses) {
    try {
      InetAddress[] hostNameAddresses = InetAddress.getAllByName(hostName);
      LOG.debug(String.format("InetAddress.getAllByName returned %s for %s", Arrays.toString(hostNameAddresses), hostName));
      if (hostNameAddresses == null) {
        return false;
      }
      for (InetAddress address : hostNameAddresses) {
        if (knownNetInterfaceAddresses.contains(address) || address.isLoopbackAddress()) {
          return true;
        }
      }
      return false;
    }
    catch (Throwable ignore) {
      LOG.debug(String.format("Can not resolve hostName %s", hostName), ignore);
      return false;
    }
  }

  /**
   * Synchronized lazy initialisation, so concurrent first calls enumerate interfaces only once.
   * Returns the shared map itself, which VirtualHostsDefault also iterates; interfaces that come
   * up later are never added.
   */
  public static synchronized Map<NetworkInterface, List<InetAddress>> resolveKnownNetInterfaces() throws SocketException {
    if (knownNetworkInterfaces == null) {
      knownNetworkInterfaces = new HashMap<>();

      for (NetworkInterface ifc : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (ifc.isUp()) {
          knownNetworkInterfaces.put(ifc, Collections.list(ifc.getInetAddresses()));
        }
      }
    }
    return knownNetworkInterfaces;
  }

  private static List<InetAddress> getKnownNetInterfaceAddresses() throws SocketException {
    Map<NetworkInterface, List<InetAddress>> resolvedNetworkInterfaces = resolveKnownNetInterfaces();
    List<InetAddress> knownNetInterfaceAddresses = new ArrayList<>();
    for (NetworkInterface ifc : resolvedNetworkInterfaces.keySet()) {
      // isUp is queried live, so an interface that has gone down since the snapshot contributes no
      // addresses.
      if (ifc.isUp()) {
        knownNetInterfaceAddresses.addAll(resolvedNetworkInterfaces.get(ifc));
      }
    }
    return knownNetInterfaceAddresses;
  }

  public static String getNonLoopbackLocalHostIPAddress() {
    try {
      InetAddress candidateAddress = null;
      // We are looking for the 1st suitable site-local address in a list of known InetAddresses
      List<InetAddress> knownAddresses = getKnownNetInterfaceAddresses();
      for (InetAddress inetAddress : knownAddresses) {
        if (!inetAddress.isLoopbackAddress()) {
          if (inetAddress.isSiteLocalAddress()) {
            return inetAddress.getHostAddress();
          }
          if (candidateAddress == null) {
            candidateAddress = inetAddress;
          }
        }
      }
      // Only loopback, link-local and multicast addresses is available
      // fall back to the first non-loopback address if any
      if (candidateAddress != null) {
        return candidateAddress.getHostAddress();
      }
      return null;
    }
    catch (Exception e) {
      LOG.debug("Cannot get non-loopback IP address", e);
    }
    return null;
  }

  /**
   * Adds the command output only when the command ran and exited with 0; the output is added as
   * returned, without splitting.
   */
  private static void addCmdOutputToHostNames(@NotNull String cmd,
                                              List<String> additionalArguments,
                                              List<String> hostNames) {
    String output = getCmdOutput(cmd, additionalArguments);
    if (output != null) {
      hostNames.add(output);
    }
  }

  private static String getCmdOutput(@NotNull String cmd, List<String> additionalArguments) {
    try {
      ExecutionContext context = new ExecutionContext();
      // Passes limits of 5000 ms for the run and 200 ms for the output wait, with console logging
      // turned off.
      context.put(ExecutionContext.Param.executionTimeoutInMillis, MAX_HOSTNAME_EXECUTION_TIME_MS);
      context.put(ExecutionContext.Param.outputWaitTimeoutInMillis, WAIT_FOR_HOSTNAME_OUTPUT_MS);
      context.put(ExecutionContext.Param.logOutputToConsole, false);
      ExecutionResult result = CmdUtil.executeCommandWithExitCode(cmd, null, "command [" + cmd + "]",
                                                                  Collections.emptyList(), additionalArguments, context);
      // A nonzero exit gives null, so a hostname flag the platform rejects adds no candidate.
      if (result.exitCode != 0) {
        return null;
      }
      return result.myCommandOutput;
    }
    catch (Throwable e) {
      // Any failure of the runner becomes null, so the caller carries on with its remaining
      // commands.
      LOG.warn(String.format("Failed run command [%s]", cmd), e);
    }
    return null;
  }

  public static void setTempDir(@NotNull Path tempDir) throws IOException {
    //noinspection ResultOfMethodCallIgnored
    tempDir.toFile().mkdirs();
    if (!tempDir.toFile().isDirectory()) {
      throw new RuntimeException("Could not create temp directory: " + tempDir);
    }
    // Later readers of java.io.tmpdir in this JVM get the new directory.
    System.setProperty("java.io.tmpdir", tempDir.toString());
  }

  @NotNull
  public static Path relativizePath(@NotNull Path basePath, @NotNull Path path) {
    // Relativizes only when path lies under basePath. Path.startsWith compares whole name
    // elements, so /opt/app/logs/a.log against /opt/app gives logs/a.log, while /opt/application/x
    // is returned unchanged. If relativize throws, the original path is returned.
    Path relativePath = path;
    if (path.startsWith(basePath)) {
      try {
        relativePath = basePath.relativize(path);
      }
      catch (Exception ignore) {
      }
    }
    return relativePath;
  }

  public static String checkFolderIsReadable(@NotNull File folder) {
    // File.exists follows links, so a dangling symbolic link fails this test; the link check then
    // reports it apart from a plainly missing directory.
    if (!folder.exists()) {
      if (Files.isSymbolicLink(folder.toPath())) {
        return String.format("Symbolic link %s points to non existing location", folder);
      }
      return String.format("Directory doesn't exist %s", folder);
    }
    if (!folder.isDirectory()) {
      return String.format("%s is not a directory", folder);
    }
    if (!Files.isReadable(folder.toPath())) {
      return String.format("Directory %s is not readable", folder);
    }
    return null;
  }

  public static String checkFolderIsWritable(@NotNull File folder) {
    // A missing directory is created first; an error is reported only when it is missing and
    // cannot be created.
    if (!folder.exists() && !folder.mkdirs()) {
      if (Files.isSymbolicLink(folder.toPath())) {
        return String.format("Symbolic link %s points to non existing location", folder);
      }
      return String.format("Failed to create directory %s", folder);
    }
    if (!folder.isDirectory()) {
      return String.format("%s is not a directory", folder);
    }
    // On Windows, writability is proven by actually creating and writing a probe file; elsewhere
    // the Files.isWritable access check is used.
    if (SystemUtil.isWindows()) {
      String error = tryCreateAndModifyFile(folder);
      if (error != null) return error;
    }
    else {
      if (!Files.isWritable(folder.toPath())) {
        return String.format("directory %s is not writable", folder);
      }
    }
    return null;
  }

  @Nullable
  private static String tryCreateAndModifyFile(@NotNull File folder) {
    // A random UUID name keeps the probe from clashing with existing files; createFile fails if
    // the path already exists.
    Path tmpFilePath = folder.toPath().resolve("safe-to-delete-" + UUID.randomUUID());
    try {
      try {
        Files.createFile(tmpFilePath);
      }
      catch (IOException e) {
        String errorMessage = String.format("Directory %s is not writable. Error occurred while trying to create file inside that.", folder);
        LOG.info(errorMessage + ":" + e.getMessage());
        return errorMessage;
      }
      try {
        Files.write(tmpFilePath, "test content".getBytes());
      }
      catch (IOException e) {
        String errorMessage =
          String.format("Directory %s is not writable. Error occurred while trying to modify tmp file inside that.", folder);
        LOG.info(errorMessage + ":" + e.getMessage());
        return errorMessage;
      }
    }
    finally {
      // The finally block runs after the early error returns too, so the probe file is removed
      // whichever step failed. A failed delete is only logged and does not change the result.
      try {
        Files.deleteIfExists(tmpFilePath);
      }
      catch (IOException e) {
        LOG.debug(String.format("Failed to delete tmp file [%s]", tmpFilePath), e);
      }
    }
    return null;
  }

  public static String checkExistingFolder(Path directory) {
    if (!Files.exists(directory)) {
      return String.format("Directory %s doesn't exist", directory);
    }
    if (!Files.isDirectory(directory)) {
      return String.format("%s is not a directory", directory);
    }
    return null;
  }

  /**
   * Returns null only when the directory exists and has no entries. Reading just the first entry
   * avoids listing a large directory, and try-with-resources closes the stream. Read errors are
   * returned as a message rather than thrown.
   */
  public static String checkExistingEmptyFolder(Path directory) {
    String existingFolderError = checkExistingFolder(directory);
    if (existingFolderError != null) return existingFolderError;
    try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directory)) {
      return !dirStream.iterator().hasNext() ? null : String.format("Directory %s is not empty", directory);
    }
    catch (IOException e) {
      String errorMessage = String.format("Failed to check if directory %s is empty", directory);
      LOG.debug(errorMessage, e);
      return errorMessage;
    }
  }

  @NotNull
  public static Collection<String> getWithLocalHostSynonyms(@NotNull String serviceUrl, @NotNull Properties properties) {
    return getWithLocalHostSynonyms(serviceUrl, properties, false);
  }

  @NotNull
  public static Collection<String> getWithLocalHostSynonyms(@NotNull final String serviceUrl, @NotNull Properties properties, boolean useCache) {
    String secureMode = PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(properties, BundleProperty.SECURE_MODE.getPrefixedName());
    // Secure mode counts as on whenever the property is present and differs from the DISABLE name;
    // a non-numeric listen port throws NumberFormatException.
    boolean isSecureMode = secureMode != null && !secureMode.equals(SecureMode.DISABLE.getName());
    int listenPort = Integer.parseInt(PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(properties, BundleProperty.LISTEN_PORT.getPrefixedName()));
    return getWithLocalHostSynonyms(serviceUrl, listenPort, useCache, isSecureMode);
  }

  @NotNull
  public static Collection<String> getWithLocalHostSynonyms(@NotNull String serviceUrl, int bundleListenPort) {
    return getWithLocalHostSynonyms(serviceUrl, bundleListenPort, false, false);
  }

  @NotNull
  public static Collection<String> getWithLocalHostSynonyms(@NotNull String serviceUrl,
                                                            int bundleListenPort,
                                                            final boolean useCache,
                                                            boolean secureMode) {
    // Uses the local names including loopback, taken from the cache when asked, as hosts for the
    // synonym URLs.
    List<String> hostNames = getLocalHostNames(true, useCache);
    return getWithSynonyms(serviceUrl, bundleListenPort, hostNames, secureMode);
  }

  @NotNull
  private static Collection<String> getWithSynonyms(@NotNull String serviceUrl,
                                                    int bundleListenPort,
                                                    @NotNull List<String> hostNames,
                                                    boolean secureMode) {
    URL url;
    try {
      url = new URL(serviceUrl);
    }
    catch (MalformedURLException e) {
      return Collections.singletonList(serviceUrl);
    }
    List<URL> urlCollection = new ArrayList<>();
    urlCollection.add(url);
    if ("https".equalsIgnoreCase(url.getProtocol()) && !secureMode) {
      String fullHostName = url.getHost();
      // The short host is the text before the first dot; a host with no dot gets no extra variant.
      int dotIdx = fullHostName.indexOf('.');
      if (dotIdx >= 0) {
        String shortHostName = fullHostName.substring(0, dotIdx);
        addNewUrl(url, urlCollection, shortHostName);
      }
    }
    for (String hostName : hostNames) {
      if (secureMode) {
        try {
          if (hostName.equals(new URL(serviceUrl).getHost())) {
            addNewUrl(url, urlCollection, "https", hostName, bundleListenPort);
          }
        }
        catch (MalformedURLException e) {
          LOG.error("Base URL %s parsing error", serviceUrl);
        }
      }
      else {
        addNewUrl(url, urlCollection, "http", hostName, bundleListenPort);
      }
    }
    return getFixedUrls(urlCollection);
  }

  @NotNull
  private static Set<String> getFixedUrls(@NotNull List<URL> urlCollection) {
    Set<String> urls = new HashSet<>();
    for (URL url : urlCollection) {
      urls.add(url.toString());
      urls.add(getUrlWithoutDefaultPort(url).toString());
    }
    return urls;
  }

  /**
   * Keeps the protocol and port and swaps only the host. getPort is -1 when the URL names no port,
   * and the URL constructor then writes none.
   */
  private static void addNewUrl(@NotNull URL url, @NotNull List<URL> urls, @NotNull String newHost) {
    addNewUrl(url, urls, url.getProtocol(), newHost, url.getPort());
  }

  private static void addNewUrl(@NotNull URL url,
                                @NotNull List<URL> urls,
                                @NotNull String newProtocol,
                                @NotNull String newHost,
                                @NotNull Integer newPort) {
    try {
      // url.getFile carries over the original path and query. A composition failure is logged and
      // skipped, leaving the list unchanged.
      URL newUrl = new URL(newProtocol, newHost, newPort, url.getFile());
      urls.add(newUrl);
    }
    catch (MalformedURLException e) {
      LOG.debug(String.format("Can not compose URL: %s", e.getMessage()), e);
    }
  }

  /**
   * Strips only an explicit 80 on http or 443 on https. Any other URL, including one with no port,
   * is returned as the same instance.
   */
  @NotNull
  private static URL getUrlWithoutDefaultPort(@NotNull URL url) {
    URL result = url;
    try {
      if ("http".equalsIgnoreCase(url.getProtocol()) && 80 == url.getPort()) {
        result = new URL(url.getProtocol(), url.getHost(), url.getFile());
      }
      else if ("https".equalsIgnoreCase(url.getProtocol()) && 443 == url.getPort()) {
        result = new URL(url.getProtocol(), url.getHost(), url.getFile());
      }
    }
    catch (MalformedURLException e) {
      LOG.debug(String.format("Can not compose URL: %s", e.getMessage()), e);
    }
    return result;
  }

  /**
   * Being static synchronized, the whole method holds the SystemUtil.class lock, so uncached calls
   * are serialized too. With caching, the list is computed once and handed out as copies that
   * callers may modify. Without caching, the hostname commands and DNS lookups rerun on every
   * call.
   */
  @NotNull
  private static synchronized List<String> loadHostNames(final boolean useCache) {
    if (useCache) {
      synchronized (SystemUtil.class) {
        if (localHostNames == null) {
          localHostNames = Collections.unmodifiableList(filterLocalHostNames(calculateMostSuitableHostNames()));
        }
        return new ArrayList<>(localHostNames);
      }
    }
    else {
      return filterLocalHostNames(calculateMostSuitableHostNames());
    }
  }

  /**
   * Diagnostic entry point that prints the synonym URLs of a sample https URL with listen port 80,
   * outside secure mode.
   */
  public static void main(String[] args) throws Exception {
    Collection<String> urls = getWithLocalHostSynonyms("https://host:443/ctx", 80);
    for (String url : urls) {
      System.out.println(url);
    }
  }

  /**
   * Diagnostic entry point. It prints the computed hostname next to Java's canonical local host
   * name, the Windows environment variables, the raw hostname output with console logging on, and
   * the addresses that output resolves to.
   */
  public static void _main(String[] args) {
    System.out.println("Calculated hostname = " + getMostSuitableHostName());
    try {
      System.out.println("InetAddress.getLocalHost().getCanonicalHostName() = " + InetAddress.getLocalHost().getCanonicalHostName());
    }
    catch (UnknownHostException e) {
      System.out.println("InetAddress.getLocalHost().getCanonicalHostName() - FAILED!!!");
      e.printStackTrace();
    }
    System.out.println(System.getenv("COMPUTERNAME"));
    System.out.println(System.getenv("USERDNSDOMAIN"));

    ExecutionContext context = new ExecutionContext();
    context.put(ExecutionContext.Param.executionTimeoutInMillis, MAX_HOSTNAME_EXECUTION_TIME_MS);
    context.put(ExecutionContext.Param.outputWaitTimeoutInMillis, WAIT_FOR_HOSTNAME_OUTPUT_MS);
    context.put(ExecutionContext.Param.logOutputToConsole, true);

    ExecutionResult hostnameResult = CmdUtil.executeCommandWithExitCode("hostname", null, "command [hostname]",
                                                                        Collections.emptyList(), Collections.emptyList(), context);
    System.out.println("hostname_async.exitCode = " + hostnameResult.exitCode);
    System.out.println("hostname_async.output = " + hostnameResult.myCommandOutput);
    ExecutionResult hostname_F_Result = CmdUtil.executeCommandWithExitCode("hostname", null, "command [hostname]",
                                                                           Collections.emptyList(), Collections.singletonList("-f"),
                                                                           context);
    System.out.println("hostname_async_f.exitCode = " + hostname_F_Result.exitCode);
    System.out.println("hostname_async_f.output = " + hostname_F_Result.myCommandOutput);

    try {
      InetAddress[] addressesForHostName = InetAddress.getAllByName(hostnameResult.myCommandOutput);
      for (int i = 0; i < addressesForHostName.length; i++) {
        System.out.println("addressesForHostName[" + i + "].hostName = " + addressesForHostName[i].getHostName());
        System.out.println("addressesForHostName[" + i + "].address = " + addressesForHostName[i].getHostAddress());
        System.out.println("addressesForHostName[" + i + "].canonical = " + addressesForHostName[i].getCanonicalHostName());
      }
    }
    catch (UnknownHostException e) {
      e.printStackTrace();
    }

    List<String> localNames = getLocalHostNames();
    for (int i = 0; i < localNames.size(); i++) {
      System.out.println("localNames[" + i + "].hostName = " + localNames.get(i));
    }
  }

}
