// Stand-in for the launcher's status report: a status and an optional message.
package com.jetbrains.launcher;

public class StatusDescriptor {
  private final Status myStatus;
  private final String myMessage;

  public StatusDescriptor(Status status, String message) {
    myStatus = status;
    myMessage = message;
  }

  public Status getStatus() {
    return myStatus;
  }

  public String getMessage() {
    return myMessage;
  }
}
