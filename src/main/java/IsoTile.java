/*
 * Models one isometric map tile: its anchor, offset, diamond size and image, with a
 * point-in-diamond test and a two-tone outline draw. The long constructor stores the bounds, then
 * calls updateGeometry to cache the halves and their product that contains and drawOutline read;
 * after changing width or height, call it again before contains. All drawing uses the shared
 * Display2.graphics. A static lookup also maps numeric message ids to display texts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An isometric tile with pixel bounds, an image and a diamond-shaped hit test.
public class IsoTile {
	/**
	 * drawImage puts the image's bottom centre on originX, originY; adding offsetX and offsetY
	 * gives the top-left corner of the diamond's box, which contains and drawOutline use.
	 */
	public int originX; //X
	public int originY; //Y
	public int offsetX;
	public int offsetY;
	/**
	 * Full box size of the diamond; the cached halves come from these only through updateGeometry.
	 */
	public int width;
	public int height;
    /**
     * halfWidth holds height >> 1 and halfHeight holds width >> 1, both rounded down, so a 64 by
     * 32 tile gets halfHeight 32 and halfWidth 16.
     */
    public int halfWidth;
    public int halfHeight;
    public int centerY;
    private int area;
    public byte interactive = 0;// 1 for tile types 1 and 2
    public MenuCommand command;
	public Image image;
    public byte type;
    /**
     * Leaves all sizes at zero, so contains returns false for every point until bounds are set and
     * updateGeometry runs.
     */
    public IsoTile(){
        
    }
    public IsoTile(byte par_type){
    	type = par_type;
    	if(type == 1 || type == 2)
    		interactive = 1;
    }
	public IsoTile(byte par_type, int par_x, int par_y,  int par_w, int par_h,
			int par_rowTexts, int par_rightReserve, Image par_image) {
    	this(par_type);
		   originX = par_x;
	        originY = par_y;
		
	        offsetX = par_w;
	        offsetY = par_h;

	        width = par_rowTexts;
	        height = par_rightReserve;

	        image = par_image;
	        
	        // Must come after width and height are stored, or the halves and area would stay zero.
	        updateGeometry();
	}
	
	public final void updateGeometry() {
        halfWidth = (height >> 1);
        halfHeight = (width >> 1);
        area = (halfHeight * halfWidth);
        centerY = originY + offsetY + halfWidth;
	}

	/**
	 * Relative to the box corner, the diamond's corners are left (0, halfWidth), top (halfHeight,
	 * 0), right (2*halfHeight, halfWidth) and bottom (halfHeight, 2*halfWidth). Each value tests
	 * one edge line scaled by both halves, so only integer multiplication is needed, and points
	 * exactly on an edge fail the strict tests.
	 */
	public final boolean contains(int par_x, int par_y){
        int val1 = halfHeight*(par_y - originY - offsetY)+halfWidth*(par_x-originX-offsetX)-area;
        int val2 = halfHeight*(par_y - originY -offsetY) - halfWidth*(par_x-originX - offsetX) + area;
        int val3 = halfHeight*(par_y - originY -offsetY) - halfWidth*(par_x-originX - offsetX) - area;
        int val4 = halfHeight*(par_y - originY -offsetY) + halfWidth*(par_x-originX - offsetX) -3*area;
        // Example, 64 by 32 tile: the centre, 32 right and 16 down, gives 512, 512, -512 and -512
        // and is inside; the left corner (0, 16) gives val1 = 0 and is outside.
        if(val1 > 0 && val2 > 0 && val3 < 0 && val4 < 0)
    		return true;
        return false;
	}
	public void onUpdate(){
		
	}
	/**
	 * Translates the shared graphics to the box corner so the corners can be given in tile
	 * coordinates, and undoes it at the end so later drawing is not shifted.
	 */
	public final void drawOutline() {
		Display2.graphics.translate(this.originX+this.offsetX, this.originY+this.offsetY);
		Display2.graphics.setColor(0xffffff);
			
		Display2.graphics.drawLine(0, halfWidth, this.halfHeight, 0);
		Display2.graphics.drawLine(this.halfHeight, 0, this.width, this.halfWidth);
		Display2.graphics.drawLine(0, halfWidth, this.halfHeight, this.height);
		Display2.graphics.drawLine(this.halfHeight, this.height, this.width, halfWidth);
		
		Display2.graphics.setColor(0x000000);
		
		// The black diamond sits outside the white one, 6 pixels further left and right and 3
		// further up and down.
		Display2.graphics.drawLine(-6, halfWidth, this.halfHeight, -3);
		Display2.graphics.drawLine(this.halfHeight, -3, this.width+6, this.halfWidth);
		Display2.graphics.drawLine(-6, halfWidth, this.halfHeight, this.height+3);
		Display2.graphics.drawLine(this.halfHeight, this.height+3, this.width+6, this.halfWidth);
		
		Display2.graphics.translate(-this.originX-this.offsetX, -this.originY-this.offsetY);
	}
	public void drawImage(){
		Display2.graphics.drawImage(this.image, originX, originY, Graphics.BOTTOM | Graphics.HCENTER);
	}
    // Returns the Vietnamese text for a message id, or the id as text when it is unknown.
    public static String getMessage(int id) {
    	// An id with no case falls through and comes back as its decimal text, so getMessage(7)
    	// returns "7".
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
    		return ".DemoPortal.example..";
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
    		return "DemoPortal.example";
    	case 353:
    		return "Bản quyền 2012 DemoPortal.example";
    	case 354:
    		return "Giấy phép cung cấp MXH số 35/GXN-TTĐT. Cấp ngày 06/05/2011.";
    	case 356:
    		return "Số điện thoại này có phải là số dùng để đăng ký nick không?";
    	case 362:
    		return "xin đăng ký.";
    	case 363:
    		return "DemoPortal.example";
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
    	}
    	return String.valueOf(id);
    }
    
}
