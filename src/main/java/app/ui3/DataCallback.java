/*
 * Passes every payload unchanged to Assets.apply.
 */
package app.ui3;

public final class DataCallback implements Callback {

  DataCallback() {
  }

  public final void handle(Object payload) {
    Assets.apply(payload);
  }
}
