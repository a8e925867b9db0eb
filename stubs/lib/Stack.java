/*
 * Stand-in for lib.Stack, outside code that no registry serves: the base of game.Static.
 * Only what Static calls: the constructor that takes the vector of registered class slots.
 */
package lib;

import java.util.Vector;

public abstract class Stack {
  protected final Vector slots;

  protected Stack(Vector slots) {
    this.slots = slots;
  }
}
