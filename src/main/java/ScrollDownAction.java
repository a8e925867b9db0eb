/**
 * Requests scroll code -2 through Flags, then closes the current dialog.
 */
public final class ScrollDownAction
implements CommandListener2 {
    ScrollDownAction() {
    }

    @Override
    public final void perform(Object object) {
        Flags.requestScroll(-2);
        Dialog2.close(true);
    }
}
