/*
 * Runs SimpleJettyService end to end in a temporary service home. Each test writes the location
 * file and a small web application, then configures and starts the service through
 * ExampleLauncher.Context on a free port. It checks HTTP responses, status, the log and the saved
 * properties. The forced shutdown after each test also runs when a test has already stopped the
 * service.
 */
package com.jetbrains.service.example;

import com.jetbrains.launcher.AppExitCode;
import com.jetbrains.launcher.Status;
import com.jetbrains.launcher.exceptions.StartupException;
import com.jetbrains.service.jetty.SimpleJettyService;
import com.jetbrains.service.util.ConfiguratorUtils;
import com.jetbrains.service.util.ServiceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SimpleJettyServiceTest {
  @TempDir
  Path myHome;
  private final SimpleJettyService myService = new SimpleJettyService();

  @AfterEach
  void stopService() {
    myService.shutdown(true, AppExitCode.FAILURE);
  }

  @Test
  void servesWebXmlApplicationUntilShutdown() throws Exception {
    writeWebApp(true);
    // The log read below is at logs/svc.log, matching id=svc.
    int port = start("port=" + freePort(), "id=svc");

    HttpURLConnection connection = get(port, "/index.html");
    assertEquals(200, connection.getResponseCode());
    assertEquals("index page", read(connection.getInputStream()));
    assertEquals(Status.RUNNING, myService.getStatus().getStatus());

    assertEquals(AppExitCode.SUCCESS, myService.shutdown(false, AppExitCode.SUCCESS));
    // After a graceful stop the status stays SHUTTING_DOWN, and the port no longer accepts
    // connections.
    assertEquals(Status.SHUTTING_DOWN, myService.getStatus().getStatus());
    assertFalse(ServiceUtil.canConnectTo("127.0.0.1", port));

    // Read after the graceful stop, which lets the request finish writing its access line.
    String log = Files.readString(myHome.resolve("logs/svc.log"));
    assertTrue(log.contains("is listening on {127.0.0.1:" + port + "}"), log);
    assertTrue(log.contains("\"GET /index.html HTTP/1.1\" 200"), log);
    assertFalse(log.contains("NO JSP Support"), log);
  }

  @Test
  void servesAnnotatedServletAndGzipsLargeResponses() throws Exception {
    writeWebApp(false);
    // The compiled test class is copied into WEB-INF/classes under its package path, so only
    // annotation scanning can find the /hello servlet.
    Path classFile = Paths.get(HelloServlet.class.getResource("HelloServlet.class").toURI());
    Path classes = Files.createDirectories(myHome.resolve("web/WEB-INF/classes/com/jetbrains/service/example"));
    Files.copy(classFile, classes.resolve("HelloServlet.class"));
    // 28 characters times 1000 lines gives 28,000 bytes of highly repetitive text, enough to be
    // gzipped.
    String large = "a compressible line of text\n".repeat(1000);
    Files.writeString(myHome.resolve("web/large.txt"), large);
    int port = start("port=" + freePort(), "is-annotation-based=true", "gzip-enable=true");

    assertEquals("hello from annotation", read(get(port, "/hello").getInputStream()));

    HttpURLConnection connection = get(port, "/large.txt");
    // The header must be set before getHeaderField, which sends the request.
    connection.setRequestProperty("Accept-Encoding", "gzip");
    assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
    assertEquals(large, read(new GZIPInputStream(connection.getInputStream())));
  }

  @Test
  void refusesToStartWithoutUsableWebApplication() throws Exception {
    // Each step adds what the previous error named. First there is no web directory. Next there is
    // a directory without web.xml or is-annotation-based. Last, web.xml is present but bundledin
    // asks for a bundle process.
    StartupException e = assertThrows(StartupException.class, () -> start("port=" + freePort()));
    assertTrue(e.getMessage().startsWith("Failed to find web application home directory"), e.getMessage());

    writeWebApp(false);
    e = assertThrows(StartupException.class, () -> start("port=" + freePort()));
    assertTrue(e.getMessage().contains("is-annotation-based"), e.getMessage());

    writeWebApp(true);
    e = assertThrows(StartupException.class, () -> start("port=" + freePort(), "bundledin=bundleProcess"));
    assertTrue(e.getMessage().contains("Bundle process"), e.getMessage());
  }

  @Test
  void configureMergesDefaultsSavedAndGivenSettings() throws Exception {
    // A properties file directly in home, which must be gone after configure.
    Files.writeString(myHome.resolve("service-config.properties"), "legacy=true\n");
    ExampleLauncher.Context context = context("port=9000", "gzip-enable=true", "bundledin=bundleProcess");
    myService.configure(context);
    // The second configure gives only a new port. The saved file keeps gzip-enable from the first
    // call, gains the listen and logs-dir defaults, and never stores bundledin.
    myService.configure(context("port=9001"));

    Properties saved = ConfiguratorUtils.loadPropertiesFile(new File(context.getAppConfFolder(), "service-config.properties"));
    assertEquals("9001", saved.getProperty("port"));
    assertEquals("true", saved.getProperty("gzip-enable"));
    assertEquals("127.0.0.1", saved.getProperty("listen"));
    assertEquals(myHome.resolve("logs").toString(), saved.getProperty("logs-dir"));
    assertNull(saved.getProperty("bundledin"));
    assertFalse(Files.exists(myHome.resolve("service-config.properties")));
  }

  /**
   * Configures and starts the service as the launcher does, and returns its port.
   */
  private int start(String... settings) throws Exception {
    ExampleLauncher.Context context = context(settings);
    myService.configure(context);
    myService.start(context);
    // The port is read back from the service's merged properties rather than from the arguments.
    return Integer.parseInt(myService.getAllProperties().getProperty("port"));
  }

  private ExampleLauncher.Context context(String... settings) throws Exception {
    // Written on every call so that createContext finds a config folder instead of returning null.
    Files.writeString(myHome.resolve("service.conf.location"), "conf");
    return ExampleLauncher.createContext(myHome.toFile(), settings);
  }

  private void writeWebApp(boolean withWebXml) throws Exception {
    Path webInf = Files.createDirectories(myHome.resolve("web/WEB-INF"));
    Files.writeString(myHome.resolve("web/index.html"), "index page");
    if (withWebXml) {
      Files.writeString(webInf.resolve("web.xml"), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"/>");
    }
  }

  private static int freePort() throws Exception {
    // Port 0 asks the system for a free port, which is released when the socket closes so the
    // service can bind it.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  private static HttpURLConnection get(int port, String path) throws Exception {
    // NO_PROXY keeps any system proxy setting from handling the loopback requests.
    return (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection(Proxy.NO_PROXY);
  }

  private static String read(InputStream in) throws Exception {
    try (in) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
