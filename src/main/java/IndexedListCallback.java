/*
 * Handles a list result shaped as an Integer index and a Vector. When the index matches, the
 * Vector becomes the gallery's items and Unit.fillAndSort processes it using the gallery's sort
 * key.
 */
import java.util.Vector;

public final class IndexedListCallback implements CommandListener2 {
   private final int index;
   private final GalleryScreen owner;

   IndexedListCallback(GalleryScreen owner, Debug debug, int index) {
      this.owner = owner;
      this.index = index;
   }

   public final void onComplete(Object result) {
      Object[] parts;
      // Any result that is not exactly two elements is ignored.
      if ((parts = (Object[])result).length != 2) {
         return;
      }

      if (((Integer)parts[0]).intValue() == this.index) {
         GalleryScreen.setItems(this.owner, (Vector)parts[1]);
         Unit.fillAndSort(GalleryScreen.getItems(this.owner), GalleryScreen.getSortKey(this.owner));
      }

   }
}
