/*
 * Checks whether a local port is free by first binding a server socket and then trying to connect.
 * It also removes flags from argument lists and parses optional date strings. The connect timeout
 * is read once from a system property when the class loads.
 */
package com.jetbrains.service.util;

import com.jetbrains.service.util.contract.JvmOptions;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServiceUtil {
  /**
   * Timeout in milliseconds, taken from "bundle.check.socket.connection.timeout" and 300 when that
   * property is unset or not an integer. Only the Windows path uses it.
   */
  private static final int SOCKET_CONNECTION_TIMEOUT = Integer.getInteger(JvmOptions.Bundle.CHECK_SOCKET_CONNECTION_TIMEOUT, 300);

  public static final String ADDRESS_ANY_IPV4 = "0.0.0.0";

  public static boolean isPortAvailable(String listenAddress, int port, boolean reuseAddress) {
    if (!canListenOn(listenAddress, port, reuseAddress))
      return false;

    if (listenAddress.equals(ADDRESS_ANY_IPV4)) {
      return !canConnectToLocalPort(port);
    }
    return !canConnectTo(listenAddress, port);
  }

  public static boolean canConnectTo(String address, int port) {
    // Elsewhere a timeout of 0 means Socket.connect waits with no limit of its own.
    if (SystemUtil.isWindows()) {
      return canConnectTo(address, port, SOCKET_CONNECTION_TIMEOUT);
    } else {
      return canConnectTo(address, port, 0);
    }
  }

  public static boolean canConnectToLocalPort(int port) {
    return canConnectTo(SystemUtil.LOOP_BACK_ADDRESS, port);
  }

  /**
   * Any Throwable, including an unresolved host or a refused connection, yields false. The socket
   * is closed by try-with-resources either way.
   */
  public static boolean canConnectTo(String address, int port, int timeout) {
    try (Socket sock = new Socket()) {
      sock.connect(new InetSocketAddress(address, port), timeout);
    } catch (Throwable e) {
      return false;
    }
    return true;
  }
  /**
   * setReuseAddress is applied before bind, which is the only point where it takes effect. For
   * example, true lets a port still in TIME_WAIT count as bindable.
   */
  public static boolean canListenOn(String address, int port, boolean reuseAddress) {
    try (ServerSocket serverSocket = new ServerSocket()) {
      serverSocket.setReuseAddress(reuseAddress);
      serverSocket.bind(new InetSocketAddress(address, port));
    } catch (Throwable e) {
      return false;
    }
    return true;
  }

  /**
   * Removes only the first occurrence. A repeated flag leaves the others in the list, and the list
   * must be modifiable.
   */
  public static boolean getAndFilterArgument(List<String> args, String arg) {
    if (args.contains(arg)) {
      args.remove(arg);
      return true;
    }
    return false;
  }

  /**
   * Null or empty input returns null without parsing. Unparseable text throws ParseException. A
   * new SimpleDateFormat is made on each call, so no formatter state is shared between threads.
   */
  public static Date parseDate(String localDate, String dateFormat) throws ParseException {
    Date date = null;
    if (localDate != null && localDate.length() != 0) {
      DateFormat format = new SimpleDateFormat(dateFormat);
      date = format.parse(localDate);
    }
    return date;
  }
}
