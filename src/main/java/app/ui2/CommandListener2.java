/*
 * Callback for objects that act on a command carrying an arbitrary payload object.
 */
package app.ui2;

public abstract interface CommandListener2
{
  public abstract void handleCommand(Object object);
}
