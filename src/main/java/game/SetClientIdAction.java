/*
 * Records the chosen value in MenuData.mailCount, sets the busy state and sends the value to the
 * server with Session.roomId.
 */
package game;

public final class SetClientIdAction implements Callback
{
    private final int value;

    SetClientIdAction(ChoiceButton button, int value)
    {
        this.value = value;
    }

    public final void handle(Object data)
    {
        MenuData.mailCount = value;
        BaseScreen.setBusy(true);
        int userId = Session.roomId;
        ByteWriter w = new ByteWriter(108);

        try
        {
            // Message layout: bytes 9 and 25, then roomId and value as ints.
            w.getOutput().writeByte(9);
            w.getOutput().writeByte(25);
            w.getOutput().writeInt(userId);
            w.getOutput().writeInt(value);
        }
        catch (Exception e)
        {
        }

        Connection.connection.send(w);
        w.close();
    }
}
