/**
 * Responds to each update callback by calling AppControl.handleUpdate, whatever data arrives.
 */
public final class UpdateListener implements CommandListener2 {
   UpdateListener(GameCanvas canvas) {
   }

   public final void onUpdate(Object data) {
      AppControl.handleUpdate();
   }
}
