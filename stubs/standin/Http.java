/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * What the client fetches over HTTP: /servers (the JAD's Server-List-URL: text, one server a line,
 * "name;host;port", with a Content-Length as the client needs), and the pages the top-up and update links
 * open (/topup, /update: plain pages; the billing stand-in grants no credit), and /sms, where the phone's SMS
 * stand-in (stubs/sms/SmsCentre) hands each text the game sends (POST /sms?to=address&text=text, URL-encoded)
 * to the billing stand-in (StandIn.sms: unpaid).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

final class Http implements HttpHandler {
  private final StandIn server;
  private HttpServer http;

  Http(StandIn server) { this.server = server; }

  void start(String host, int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
    http.createContext("/", this);
    http.start();
  }

  void stop() { if (http != null) http.stop(0); }

  int port() { return http.getAddress().getPort(); }

  public void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String query = ex.getRequestURI().getRawQuery();
    String host = ex.getLocalAddress().getAddress().getHostAddress();
    int status = 200;
    String type = "text/plain; charset=utf-8";
    String body;
    if (path.equals("/servers")) {
      body = "Máy chủ thử (stand-in);" + host + ";" + server.port() + "\n";
    } else if (path.equals("/topup")) {
      type = "text/html; charset=utf-8";
      body = "<html><body><h1>Nạp xu</h1><p>Máy chủ thử (stand-in): chưa thanh toán, không cộng xu.</p></body></html>";
    } else if (path.equals("/update")) {
      type = "text/html; charset=utf-8";
      body = "<html><body><h1>Cập nhật</h1><p>Bạn đang dùng phiên bản mới nhất.</p></body></html>";
    } else if (path.equals("/sms") && query != null && query.matches("to=[^&]*&text=[^&]*")) {
      String[] sms = query.split("&");
      server.sms(URLDecoder.decode(sms[0].substring(3), "UTF-8"), URLDecoder.decode(sms[1].substring(5), "UTF-8"));
      body = "unpaid, no credit\n";
    } else {
      status = 404;
      body = "not found";
    }
    byte[] bytes = body.getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", type);
    ex.getResponseHeaders().set("Connection", "close");
    ex.sendResponseHeaders(status, bytes.length);
    OutputStream out = ex.getResponseBody();
    out.write(bytes);
    out.close();
    server.httpRequest(ex.getRequestMethod() + " " + path, (query == null ? "" : "?" + query + " ") + "-> " + status);
  }
}
