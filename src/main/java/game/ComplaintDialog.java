package game;

/**
 * Confirm action of the "remove this crop?" question on the farm: queues the removal of the plot's crop.
 */
public final class ComplaintDialog implements Callback {
    private final FarmScreen screen;
    private final int plotIndex;
    private final Plot plot;

    ComplaintDialog(FarmScreen screen, int plotIndex, Plot plot) {
        this.screen = screen;
        this.plotIndex = plotIndex;
        this.plot = plot;
    }

    public final void handle(Object data) {
        ((NavigableScreen) Display2.current).closeCurrentPopup();
        FarmScreen.queueActionStatic(screen, plotIndex, (byte) 93, plot.plotId, -1);
    }
}
