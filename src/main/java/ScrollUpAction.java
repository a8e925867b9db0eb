/**
 * Requests scroll code -3 through Flags, then closes the current dialog.
 */
public final class ScrollUpAction
implements CommandListener2 {
    ScrollUpAction() {
    }

    @Override
    public final void perform(Object object) {
        Flags.requestScroll(-3);
        Dialog2.close(true);
    }
}
