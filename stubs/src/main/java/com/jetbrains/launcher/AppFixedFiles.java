// Stand-in for the launcher's fixed application files: only the application home.
package com.jetbrains.launcher;

import java.io.File;

public class AppFixedFiles {
  private final File myAppHome;

  public AppFixedFiles(File appHome) {
    myAppHome = appHome;
  }

  public File getAppHome() {
    return myAppHome;
  }
}
