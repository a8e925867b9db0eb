/*
 * List entry describing a service. Its title is name, its icon appears only on screens wider than
 * 128 pixels, and its subtitle is chosen by kind and cached after it is first built. The selected
 * image, description and hint are always null.
 */
import javax.microedition.lcdui.Image;

public final class ServiceInfo implements IconSet
{

    public byte kind;

    public String name;

    public byte index;

    public String prefix;

    public String suffix;

    private String cachedLabel;

    public ServiceInfo(byte byte0)
    {
        index = -1;
        kind = byte0;
    }

    @Override
    public final Image getImage()
    {
        if(Display2.screenWidth <= 128)
            return null;
        else
            return Icons.serviceIcon;
    }

    public final Image getSelectedImage()
    {
        return null;
    }

    @Override
    public final String getTitle()
    {
        return name;
    }

    @Override
    public final String getSubtitle()
    {
        // For a kind other than 0, 1 or 2 the cache stays null, so null is returned and the switch
        // runs again on every call.
        if(cachedLabel == null)
            switch(kind)
            {
            case 0:
                // Kind 0 joins string 187, prefix, the MIDlet's ProviderId property, string 188
                // and suffix.
                cachedLabel = (new StringBuffer(Strings2.get(187))).append(prefix).append(Display2.app.midlet.getAppProperty("ProviderId")).append(Strings2.get(188)).append(suffix).toString();
                break;

            case 1:
                cachedLabel = Strings2.get(252);
                break;

            case 2:
                cachedLabel = Strings2.get(253);
                break;

            default:
                break;
            }
        return cachedLabel;
    }

    public final String getDescription()
    {
        return null;
    }

    @Override
    public final String getHint()
    {
        return null;
    }
}
