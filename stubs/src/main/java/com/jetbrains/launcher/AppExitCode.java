// Stand-in for the launcher's exit code type: only the values that the example hands over.
package com.jetbrains.launcher;

public enum AppExitCode {
  SUCCESS,
  FAILURE
}
