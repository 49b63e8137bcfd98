// Stand-in for the launcher's config provider adapter: by default it knows no config folder.
package com.jetbrains.launcher.configs;

import com.jetbrains.launcher.AppFixedFiles;

public class AppConfigProviderAdapter {
  public String getAppConfigFolderPath(AppFixedFiles appFixedFiles) {
    return null;
  }
}
