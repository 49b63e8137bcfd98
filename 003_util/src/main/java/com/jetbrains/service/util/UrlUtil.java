package com.jetbrains.service.util;

import org.jetbrains.annotations.NotNull;

/**
 * Joins and trims URL and context path parts.
 */
public class UrlUtil {
  /**
   * Drops every leading and trailing slash: "/app/" gives "app".
   */
  @NotNull
  public static String trimSlashes(@NotNull String url) {
    return ensureEndsWithoutSlash(ensureStartsWithoutSlash(url));
  }

  @NotNull
  public static String ensureStartsWithoutSlash(@NotNull String url) {
    int start = 0;
    while (start < url.length() && url.charAt(start) == '/') {
      start++;
    }
    return url.substring(start);
  }

  @NotNull
  private static String ensureEndsWithoutSlash(@NotNull String url) {
    int end = url.length();
    while (end > 0 && url.charAt(end - 1) == '/') {
      end--;
    }
    return url.substring(0, end);
  }

  /**
   * Joins two parts with exactly one slash: "host:80" and "/app" give "host:80/app", and a context
   * of "/" gives "host:80/".
   */
  @NotNull
  public static String combineUrls(@NotNull String baseUrl, @NotNull String relativeUrl) {
    return ensureEndsWithoutSlash(baseUrl) + "/" + ensureStartsWithoutSlash(relativeUrl);
  }

  /**
   * "http", "localhost", 8080 and "/svc" give "http://localhost:8080/svc".
   */
  @NotNull
  public static String constructUrl(@NotNull String protocol, @NotNull String host, int port, @NotNull String context) {
    return combineUrls(protocol + "://" + host + ":" + port, context);
  }

  /**
   * Whole path segments are compared, so "application" is not under "app", while "app/tracker"
   * and "app" itself are. An empty base context holds every context.
   */
  public static boolean isContextStartedWith(@NotNull String context, @NotNull String baseContext) {
    return baseContext.isEmpty() || context.equals(baseContext)
        || context.startsWith(baseContext.endsWith("/") ? baseContext : baseContext + "/");
  }
}
