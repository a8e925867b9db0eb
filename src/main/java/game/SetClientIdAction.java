package game;

public final class SetClientIdAction implements CommandListener2
{
    private final int value;

    SetClientIdAction(ChoiceButton button, int value)
    {
        this.value = value;
    }

    public final void handle(Object data)
    {
        MenuData.clientId = value;
        BaseScreen.setBusy(true);
        int userId = UserInfo.userId;
        ByteWriter w = new ByteWriter(108);

        try
        {
            w.stream().writeByte(9);
            w.stream().writeByte(25);
            w.stream().writeInt(userId);
            w.stream().writeInt(value);
        }
        catch (Exception e)
        {
        }

        Connection.instance.send(w);
        w.close();
    }
}
