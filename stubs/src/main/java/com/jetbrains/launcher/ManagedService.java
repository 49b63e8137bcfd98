// Stand-in for the interface through which the launcher drives a service; C is the context that
// the launcher hands to start().
package com.jetbrains.launcher;

import com.jetbrains.launcher.exceptions.StartupException;

public interface ManagedService<C> {
  void start(C context) throws StartupException;

  StatusDescriptor getStatus();

  AppExitCode shutdown(boolean force, AppExitCode suggestedExitCode);
}
