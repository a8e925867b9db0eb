/*
 * Accepts a two-element {Integer id, Vector items} result. When the id matches the one given at
 * construction, it stores the items on the page and passes them with the page count to
 * Avatar.addMissingItems.
 */
package game;

import java.util.Vector;

public final class ResultCallback implements Callback {
  private final int expectedId;
  private final Page owner;

  ResultCallback(Page page, AppMidlet midlet, int id) {
    owner = page;
    expectedId = id;
  }

  public final void handle(Object data) {
    Object[] parts = (Object[])data;
    Integer receivedId;
    if (parts.length != 2) {
      return;
    }
    if ((receivedId = (Integer)parts[0]).intValue() == expectedId) {
      Page.setItems(owner, (Vector)parts[1]);
      Avatar.addMissingItems(Page.getItems(owner), Page.getCount(owner));
    }
  }
}
