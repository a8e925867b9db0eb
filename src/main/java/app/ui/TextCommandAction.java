/*
 * Command listener that opens a Dialog showing the text given at construction.
 */
package app.ui;

public final class TextCommandAction implements CommandListener2 {

  private final String command;

  TextCommandAction(NetworkHandler networkHandler, String text) {
    this.command = text;
  }

  public final void onAction(Object obj) {
    String command = this.command;
    Dialog.open(command, false);
  }
}
