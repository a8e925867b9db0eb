/*
 * Map object drawn as an image anchored at its bottom centre, with a diamond-shaped footprint for
 * hit tests and outlines. The full constructor sets position, footprint offset and size, then
 * computeLayout derives the half extents, the area product and centerY that contains and
 * drawOutline rely on, so it must run again after those fields change. Kinds 1 and 2 mark the
 * sprite interactive. A static getMessage table also lives here and supplies fixed UI strings by
 * number.
 */
package game;

import javax.microedition.lcdui.Image;

public class Sprite
{
    /**
     * Drawn by drawImage; the one-argument and no-argument constructors leave it null.
     */
    public Image image;
    public int x;
    public int y;
    /**
     * Vertical middle of the footprint, y + offsetY + height/2, set by computeLayout.
     */
    public int centerY;
    public Command2 action;
    public byte kind;
    /**
     * Offset of the footprint's top-left corner from (x, y).
     */
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;

    /**
     * Half extents of the diamond-shaped footprint used by contains().
     */
    public int halfWidth;
    /**
     * Holds half the footprint width, while halfWidth holds half its height; computeLayout sets
     * both.
     */
    public int halfHeight;
    /**
     * Product halfWidth * halfHeight, a quarter of width * height, used as the edge constant in
     * contains.
     */
    private int area;

    /**
     * Set to 1 for sprite kinds 1 and 2, otherwise 0.
     */
    public byte interactive = 0;

    /**
     * Used alone, it leaves position and size at 0, so computeLayout must run once they are set
     * before contains is useful.
     */
    public Sprite(byte kind)
    {
        this.kind = kind;

        if (kind == 1 || kind == 2)
            interactive = 1;
    }

    public Sprite(byte kind, int x, int y, int offsetX, int offsetY, int width, int height, Image image)
    {
        this(kind);

        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.image = image;

        // The derived values depend on every field set above, so this runs last.
        computeLayout();
    }

    /**
     * Computes derived values: halfWidth/halfHeight, area, and centerY.
     */
    public final void computeLayout()
    {
        // e.g. a 40x20 footprint gives halfWidth 10, halfHeight 20 and area 200.
        this.halfWidth = height >> 1;
        this.halfHeight = width >> 1;
        this.area = halfWidth * halfHeight;
        this.centerY = this.y + this.offsetY + this.halfWidth;
    }

    /**
     * Returns true if (px, py) is inside the sprite's diamond footprint.
     */
    public final boolean contains(int px, int py)
    {
        // Each offset is scaled by the other axis's half extent so the test needs only integer
        // products: h/area is dx/(width/2) and v/area is dy/(height/2).
        int v = (py - this.y - this.offsetY) * this.halfHeight;
        int h = (px - this.x - this.offsetX) * this.halfWidth;

        // The four inequalities are the diamond's edges through the footprint's edge midpoints,
        // strict so edge points miss; for 40x20 the centre (20,10) gives h = v = 200 and passes
        // all four, while corner (0,0) fails h + v > 200.
        return h + v - this.area > 0 && v - h + this.area > 0 &&
            v - h - this.area < 0 && h + v - this.area * 3 < 0;
    }

    public void update()
    {
        // Default sprite has no periodic update logic.
    }

    public final void drawOutline()
    {
        Display2.graphics.translate(this.x + this.offsetX, this.y + this.offsetY);
        // White diamond exactly on the footprint edges.
        Display2.graphics.setColor(0xFFFFFF);
        Display2.graphics.drawLine(0, this.halfWidth, this.halfHeight, 0);
        Display2.graphics.drawLine(this.halfHeight, 0, this.width, this.halfWidth);
        Display2.graphics.drawLine(0, this.halfWidth, this.halfHeight, this.height);
        Display2.graphics.drawLine(this.halfHeight, this.height, this.width, this.halfWidth);
        // Black diamond 6 pixels wider on each side and 3 taller, framing the white one.
        Display2.graphics.setColor(0);
        Display2.graphics.drawLine(-6, this.halfWidth, this.halfHeight, -3);
        Display2.graphics.drawLine(this.halfHeight, -3, this.width + 6, this.halfWidth);
        Display2.graphics.drawLine(-6, this.halfWidth, this.halfHeight, this.height + 3);
        Display2.graphics.drawLine(this.halfHeight, this.height + 3, this.width + 6, this.halfWidth);
        // Translation is cumulative on Graphics, so this restores the origin for later drawing.
        Display2.graphics.translate(-this.x - this.offsetX, -this.y - this.offsetY);
    }

    public void drawImage()
    {
        // Anchor 33 is Graphics.HCENTER | BOTTOM, so (x, y) is the bottom centre of the image.
        Display2.graphics.drawImage(this.image, this.x, this.y, 33);
    }

    /**
     * Leaves every field at its default, including kind 0 and interactive 0, and skips
     * computeLayout.
     */
    public Sprite()
    {
    }

    public static String getMessage(int idx)
    {
        // Fixed strings keyed by message number; a number without a case returns its own decimal
        // text, e.g. getMessage(7) is "7".
        switch(idx)
        {
        case 30:
            return "Game c\u1ea7n m\u1edf tr\u00ecnh duy\u1ec7t web. H\u00e3y tho\u00e1t game n\u1ebfu nh\u01b0 kh\u00f4ng th\u1ea5y hi\u1ec3n th\u1ecb trang web.";
        case 40:
            return "G\u1ecdi t\u1ed5ng \u0111\u00e0i";
        case 41:
            return "Th\u00f4i";
        case 46:
            return "Kh\u00f4ng th\u1ec3 g\u1edfi tin nh\u1eafn \u0111\u0103ng k\u00fd. Xin ki\u1ec3m tra ti\u1ec1n v\u00e0 th\u1eed kh\u1edfi \u0111\u1ed9ng l\u1ea1i game.";
        case 63:
            return "X\u00f3a d\u1eef li\u1ec7u";
        case 64:
            return "\u0110\u00f3ng";
        case 73:
            return "B\u1ea1n mu\u1ed1n xo\u00e1 d\u1eef li\u1ec7u?";
        // ConnectAction.prompt shows this text as its dialog message.
        case 82:
            return "K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i. Xin ki\u1ec3m tra l\u1ea1i GPRS, 3G, Wifi ho\u1eb7c c\u1eadp nh\u1eadt l\u1ea1i m\u00e1y ch\u1ee7.";
        case 83:
            return "\u0110ang k\u1ebft n\u1ed1i...";
        case 87:
            return "Ti\u1ebfp t\u1ee5c";
        case 103:
            return "H\u1ee7y";
        case 116:
            return "T\u1ea3i";
        case 132:
            return "Vui l\u00f2ng nh\u1eadp Nick ID mu\u1ed1n \u0111\u0103ng k\u00fd v\u00e0o \u00f4 tr\u00ean.";
        case 133:
            return "B\u1ea1n ph\u1ea3i nh\u1eadp password \u0111\u0103ng k\u00fd.";
        case 138:
            return "S\u1ef1 ki\u1ec7n";
        case 139:
            return "Tho\u00e1t game";
        case 140:
            return "Kb, b\u1ea1n c\u00f3 mu\u1ed1n tho\u00e1t kh\u1ecfi \u1ee9ng d\u1ee5ng kh\u00f4ng?";
        case 154:
            return "Qu\u00ean m\u1eadt kh\u1ea9u";
        case 167:
            return "\u0111\u00e3 \u0111\u01b0\u1ee3c ng\u01b0\u1eddi kh\u00e1c s\u1eed d\u1ee5ng. Xin ch\u1ecdn t\u00ean kh\u00e1c.";
        case 174:
            return "B\u1ea1n ph\u1ea3i d\u00f9ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i \u0111\u0103ng k\u00fd nick \u0111\u1ec3 l\u1ea5y m\u1eadt kh\u1ea9u.";
        case 178:
            return "T\u00ean mu\u1ed1n l\u1ea5y m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c r\u1ed7ng!";
        case 205:
            return "H\u1ed7 tr\u1ee3";
        case 214:
            return "B\u1ea1n c\u1ee7a t\u00f4i";
        case 220:
            return "Th\u00f4ng tin";
        case 222:
            return "Gi\u1edbi thi\u1ec7u";
        case 223:
            return "Kh\u00f4ng th\u1ec3 l\u1ea5y th\u00f4ng tin\nVui l\u00f2ng xem th\u00f4ng tin t\u1ea1i \u0111ia ch\u1ec9\nhttp://portal.example.";
        case 249:
            return "Quy \u0111\u1ecbnh";
        case 265:
            return ".demo.example..";
        case 266:
            return "\u0110\u0103ng nh\u1eadp";
        case 275:
            return "Menu";
        case 291:
            return "B\u1ea1n c\u1ea7n c\u00f3 \u00edt nh\u1ea5t 1000 \u0111\u1ed3ng trong t\u00e0i kho\u1ea3n ch\u00ednh \u0111\u1ec3 l\u1ea5y m\u1eadt kh\u1ea9u.";
        case 298:
            return "T\u00ean";
        case 299:
            return "Chuy\u1ec3n cho";
        case 300:
            return "Kh\u00f4ng";
        case 322:
            return "Password b\u1ea1n v\u1eeba g\u00f5 kh\u00f4ng kh\u1edbp v\u1edbi password ph\u00eda tr\u00ean.";
        case 330:
            return "N\u1ebfu ch\u01b0a c\u00f3 t\u00ean,";
        case 331:
            return "N\u1ebfu ch\u01b0a c\u00f3 t\u00ean, xin \u0111\u0103ng k\u00fd";
        case 337:
            return "OK";
        case 348:
            return "M.Kh:";
        case 350:
            return "Th\u00e0nh c\u00f4ng, xin vui l\u00f2ng ch\u1edd h\u1ec7 th\u1ed1ng g\u1edfi tin nh\u1eafn m\u1eadt kh\u1ea9u m\u1edbi cho b\u1ea1n";
        case 352:
            return "demo.example";
        case 353:
            return "B\u1ea3n quy\u1ec1n 2012 demo.example";
        case 354:
            return "Gi\u1ea5y ph\u00e9p cung c\u1ea5p MXH s\u1ed1 35/GXN-TT\u0110T. C\u1ea5p ng\u00e0y 06/05/2011.";
        case 356:
            return "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i n\u00e0y c\u00f3 ph\u1ea3i l\u00e0 s\u1ed1 d\u00f9ng \u0111\u1ec3 \u0111\u0103ng k\u00fd nick kh\u00f4ng?";
        case 362:
            return "xin \u0111\u0103ng k\u00fd.";
        case 363:
            return "demo.example";
        case 371:
            return "T\u00ean ch\u01b0\u01a1ng tr\u00ecnh";
        case 375:
            return "M\u1eadt kh\u1ea9u";
        case 376:
            return "S\u1ed1 l\u01b0\u1ee3ng";
        case 385:
            return "\u0110\u0103ng k\u00fd";
        case 386:
            return "\u0110ang \u0111\u0103ng k\u00fd...";
        case 387:
            return "\u0110\u00e3 g\u1eedi th\u00f4ng tin \u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng. Xin tho\u00e1t game v\u00e0 ch\u1edd gi\u00e2y l\u00e1t.";
        case 390:
            return "X\u00f3a b\u1ed9 nh\u1edb t\u1ea1m th\u00e0nh c\u00f4ng.";
        case 393:
            return "T\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u1ed1ng.";
        case 394:
            return "M\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c r\u1ed7ng.";
        case 397:
            return "Nh\u1eadp l\u1ea1i";
        case 428:
            return "Ch\u1ecdn m\u00e1y ch\u1ee7";
        case 435:
            return "\u0110ang g\u1eedi tin nh\u1eafn...";
        case 482:
            return "G\u00f5 l\u1ea1i";
        case 488:
            return "Nh\u1edb th\u00f4ng tin";
        case 503:
            return "T\u1eb7ng b\u1ea1n b\u00e8";
        case 519:
            return "Nh\u1eadp t\u00ean c\u1ea7n l\u1ea5y l\u1ea1i m\u1eadt kh\u1ea9u";
        case 548:
            return "C\u1eadp nh\u1eadt";
        case 552:
            return "K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i. B\u1ea1n c\u00f3 mu\u1ed1n c\u1eadp nh\u1eadt th\u00f4ng tin m\u00e1y ch\u1ee7 kh\u00f4ng?";
        case 553:
            return "Kh\u00f4ng th\u1ec3 c\u1eadp nh\u1eadt danh s\u00e1ch m\u00e1y ch\u1ee7. M\u1eddi b\u1ea1n th\u1eed l\u1ea1i sau";
        case 557:
            return "Phi\u00ean b\u1ea3n";
        // Label of ConnectAction's type-1 command.
        case 580:
            return "C\u00f3";
        case 604:
            return "B\u1ea1n \u0111\u00e3 d\u00f9ng ";
        case 605:
            return "Tr\u1ee3 gi\u00fap";
        }
        // Fallback for unknown numbers, so callers always get a non-null string.
        return String.valueOf(idx);
    }
}
