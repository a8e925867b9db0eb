/**
 * Requests scroll code -5 through Flags, then closes the current dialog.
 */
public final class ScrollLeftAction
implements CommandListener2 {
    ScrollLeftAction() {
    }

    @Override
    public final void perform(Object object) {
        Flags.requestScroll(-5);
        Dialog2.close(true);
    }
}
