// Stand-in for the launcher's service status.
package com.jetbrains.launcher;

public enum Status {
  STARTING,
  RUNNING,
  SHUTTING_DOWN
}
