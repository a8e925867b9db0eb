/*
 * Non-focusable 30-by-4 separator drawing a one-pixel line from two (width - 4) / 2 halves
 * starting at x = 2, the second reversing the first's gradient colours.
 */
package app.ui2;

public final class Divider extends Component {
    public Divider() {
        size.h = 4;
        size.w = 30;
        height = size.h;
        width = size.w;
        focusable = false;
    }

    public final void paint() {
        GradientDrawer.drawGradientRect(Screen.graphics, 4945818, -1, 2, 0, width - 4 >> 1, 1, true);
        GradientDrawer.drawGradientRect(Screen.graphics, -1, 4945818, 2 + (width - 4 >> 1), 0, width - 4 >> 1, 1, true);
    }
}
