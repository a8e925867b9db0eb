/*
 * Models one diamond-shaped map cell: bounds built from position, margins and size, an image drawn
 * anchored at its bottom centre, and an optional command handler. updateBounds derives the half
 * sizes, the area product and the centre row that contains and drawBorder rely on, so it must run
 * again after width, height, y or marginY change. contains hit-tests a point against the diamond,
 * and drawBorder outlines it in white inside a larger black diamond. A static lookup maps numeric
 * text ids to fixed interface strings.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public class MapCell {

    /**
     * The product of halfHeight and halfWidth; contains scales every edge test by it.
     */
    private int area;
    public int centerY;
    public int halfHeight;
    public int halfWidth;
    public int height;
    public Image image;
    public MenuCommand handler;
    public int marginX;
    public int marginY;
    public int width;
    public int x;
    public int y;
    public byte type;
    /**
     * Set to 1 for types 1 and 2, otherwise left at 0.
     */
    public byte flagged = 0;

    public MapCell(byte type) {
        this.type = type;
        if (type == 1 || type == 2) {
            flagged = 1;
        }
    }

    public MapCell(byte type, int x, int y, int marginX, int marginY, int width, int height, Image image) {
        this(type);

        this.x = x;
        this.y = y;
        this.marginX = marginX;
        this.marginY = marginY;
        this.width = width;
        this.height = height;
        this.image = image;
        this.updateBounds();
    }

    public final void updateBounds() {
        // halfWidth receives half the height and halfHeight half the width. For example, width 64
        // and height 32 give halfWidth 16, halfHeight 32, area 512 and centerY = y + marginY + 16.
        this.halfWidth = this.height >> 1;
        this.halfHeight = this.width >> 1;
        this.area = this.halfHeight * this.halfWidth;
        this.centerY = this.y + this.marginY + this.halfWidth;
    }

    // Tests whether the point lies inside the diamond spanned by the cell's bounds.
    public final boolean contains(int px, int py) {
        // Offsets are measured from the cell's top-left corner and cross-multiplied, so an edge
        // line px/halfHeight + py/halfWidth = constant becomes an integer comparison with no
        // division.
        int ry1 = this.halfHeight * (py - this.y - this.marginY);
        int rx1 = this.halfWidth * (px - this.x - this.marginX);
        // The four strict tests are the upper-left, upper-right, lower-left and lower-right edges.
        // With width 64 and height 32 (area 512), the centre offset (32,16) gives ry1 = rx1 = 512,
        // and 512 > 0, 512 > 0, -512 < 0 and -512 < 0 all hold. The top corner (32,0) gives ry1 +
        // rx1 - area = 0, which fails the strict test, so points on the outline count as outside.
        return ((((ry1 + rx1) - this.area > 0) && (((ry1 - rx1) + this.area) > 0))
                && (((ry1 - rx1) - this.area) < 0)) && (((ry1 + rx1) - (3 * this.area)) < 0);
    }

    public void update() {
    }

    public final void drawBorder() {
        // Draws in cell-local coordinates; the closing translate must undo exactly this shift, or
        // later drawing on the shared Graphics is offset.
        Screen.graphics.translate(x + marginX, y + marginY);
        // The white diamond runs through (0,halfWidth), (halfHeight,0), (width,halfWidth) and
        // (halfHeight,height). The black one drawn next reaches 6 px further left and right and 3
        // px further up and down.
        Screen.graphics.setColor(0x00ffffff);
        Screen.graphics.drawLine(0, halfWidth, halfHeight, 0);
        Screen.graphics.drawLine(halfHeight, 0, width, halfWidth);
        Screen.graphics.drawLine(0, halfWidth, halfHeight, height);
        Screen.graphics.drawLine(halfHeight, height, width, halfWidth);
        Screen.graphics.setColor(0);
        Screen.graphics.drawLine(-6, halfWidth, halfHeight, -3);
        Screen.graphics.drawLine(halfHeight, -3, width + 6, halfWidth);
        Screen.graphics.drawLine(-6, halfWidth, halfHeight, height + 3);
        Screen.graphics.drawLine(halfHeight, height + 3, width + 6, halfWidth);
        Screen.graphics.translate(-x - marginX, -y - marginY);
    }

    public void drawImage() {
        // Anchors the image's bottom centre at (x, y), without applying the margins.
        Screen.graphics.drawImage(image, x, y, Screen.graphics.BOTTOM | Screen.graphics.HCENTER);
    }

    public MapCell() {
    }

    /**
     * An unknown id returns its decimal form, so 999 gives "999" and a missing entry shows as a
     * number instead of failing.
     */
    public static String getText(int id) {
        switch (id) {
            case 30:
                return "Game cần mở trình duyệt web. Hãy thoát game nếu như không thấy hiển thị trang web.";
            case 40:
                return "Gọi tổng đài";
            case 41:
                return "Thôi";
            case 46:
                return "Không thể gởi tin nhắn đăng ký. Xin kiểm tra tiền và thử khởi động lại game.";
            case 63:
                return "Xóa dữ liệu";
            case 64:
                return "Đóng";
            case 73:
                return "Bạn muốn xoá dữ liệu?";
            case 82:
                return "Kết nối thất bại. Xin kiểm tra lại GPRS, 3G, Wifi hoặc cập nhật lại máy chủ.";
            case 83:
                return "Đang kết nối...";
            case 87:
                return "Tiếp tục";
            case 103:
                return "Hủy";
            case 116:
                return "Tải";
            case 132:
                return "Vui lòng nhập Nick ID muốn đăng ký vào ô trên.";
            case 133:
                return "Bạn phải nhập password đăng ký.";
            case 138:
                return "Sự kiện";
            case 139:
                return "Thoát game";
            case 140:
                return "Kb, bạn có muốn thoát khỏi ứng dụng không?";
            case 154:
                return "Quên mật khẩu";
            case 167:
                return "đã được người khác sử dụng. Xin chọn tên khác.";
            case 174:
                return "Bạn phải dùng số điện thoại đăng ký nick để lấy mật khẩu.";
            case 178:
                return "Tên muốn lấy mật khẩu không được rỗng!";
            case 205:
                return "Hỗ trợ";
            case 214:
                return "Bạn của tôi";
            case 220:
                return "Thông tin";
            case 222:
                return "Giới thiệu";
            case 223:
                return "Không thể lấy thông tin\nVui lòng xem thông tin tại đia chỉ\nhttp://portal.example.";
            case 249:
                return "Quy định";
            case 265:
                return ".Sample.Game.Studio..";
            case 266:
                return "Đăng nhập";
            case 275:
                return "Menu";
            case 291:
                return "Bạn cần có ít nhất 1000 đồng trong tài khoản chính để lấy mật khẩu.";
            case 298:
                return "Tên";
            case 299:
                return "Chuyển cho";
            case 300:
                return "Không";
            case 322:
                return "Password bạn vừa gõ không khớp với password phía trên.";
            case 330:
                return "Nếu chưa có tên,";
            case 331:
                return "Nếu chưa có tên, xin đăng ký";
            case 337:
                return "OK";
            case 348:
                return "M.Kh:";
            case 350:
                return "Thành công, xin vui lòng chờ hệ thống gởi tin nhắn mật khẩu mới cho bạn";
            case 352:
                return "Sample.Game.Studio";
            case 353:
                return "Bản quyền 2012 Sample.Game.Studio";
            case 354:
                return "Giấy phép cung cấp MXH số 35/GXN-TTĐT. Cấp ngày 06/05/2011.";
            case 356:
                return "Số điện thoại này có phải là số dùng để đăng ký nick không?";
            case 362:
                return "xin đăng ký.";
            case 363:
                return "Sample.Game.Studio";
            case 371:
                return "Tên chương trình";
            case 375:
                return "Mật khẩu";
            case 376:
                return "Số lượng";
            case 385:
                return "Đăng ký";
            case 386:
                return "Đang đăng ký...";
            case 387:
                return "Đã gửi thông tin đăng ký thành công. Xin thoát game và chờ giây lát.";
            case 390:
                return "Xóa bộ nhớ tạm thành công.";
            case 393:
                return "Tên không được trống.";
            case 394:
                return "Mật khẩu không được rỗng.";
            case 397:
                return "Nhập lại";
            case 428:
                return "Chọn máy chủ";
            case 435:
                return "Đang gửi tin nhắn...";
            case 482:
                return "Gõ lại";
            case 488:
                return "Nhớ thông tin";
            case 503:
                return "Tặng bạn bè";
            case 519:
                return "Nhập tên cần lấy lại mật khẩu";
            case 548:
                return "Cập nhật";
            case 552:
                return "Kết nối thất bại. Bạn có muốn cập nhật thông tin máy chủ không?";
            case 553:
                return "Không thể cập nhật danh sách máy chủ. Mời bạn thử lại sau";
            case 557:
                return "Phiên bản";
            case 580:
                return "Có";
            case 604:
                return "Bạn đã dùng ";
            case 605:
                return "Trợ giúp";
            default:
                return String.valueOf(id);
        }
    }
}
