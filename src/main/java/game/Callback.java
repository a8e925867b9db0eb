/*
 * Lets screens and handlers receive an untyped result or event.
 */
package game;

public abstract interface Callback
{
  public abstract void handle(Object data);
}
