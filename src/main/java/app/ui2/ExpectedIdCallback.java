/*
 * Accepts a two-element reply of an Integer id and a Vector. Only when the id equals the one given
 * at construction does it store the Vector on the banner and fill it in the banner's sort mode.
 */
package app.ui2;

import java.util.Vector;

public final class ExpectedIdCallback implements CommandListener2 {
   private final Banner owner;
   private final int expectedId;

   ExpectedIdCallback(Banner owner, Midlet midlet, int expectedId) {
      this.owner = owner;
      this.expectedId = expectedId;
   }

   public final void handleCommand(Object data) {
      Object[] parts = (Object[])data;
      // Replies of any other length are ignored.
      if (parts.length != 2) {
         return;
      } else {
         Integer id = (Integer)parts[0];
         // Replies carrying a different id are dropped.
         if (id.intValue() == this.expectedId) {
            Banner.setItems(this.owner, (Vector)parts[1]);
            Player.fillItems(Banner.getItems(this.owner), Banner.getSortMode(this.owner));
         }
      }
   }
}
