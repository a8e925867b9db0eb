// Passes the result on to the image loader.
public final class ForwardCallback implements CommandListener2 {
   ForwardCallback() {
   }

   public final void onResult(Object par_argument) {
        // The result is passed on as it is, with no cast or check.
        ImageLoader.receive(par_argument);
   }
}
