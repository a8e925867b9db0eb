/**
 * Requests scroll code -4 through Flags, then closes the current dialog.
 */
public final class ScrollRightAction
implements CommandListener2 {
    ScrollRightAction() {
    }

    @Override
    public final void perform(Object object) {
        Flags.requestScroll(-4);
        Dialog2.close(true);
    }
}
