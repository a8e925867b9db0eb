/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * One client socket, in the client's own framing: first 9 raw bytes (9, then the session key K as a
 * big-endian long), then frames both ways: int length (payload + 1), byte flag (1 = XTEA with K), payload.
 * The game link and the resource (file) link look the same; the first message tells them apart (110 = files).
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

final class Link implements Runnable {
  final int number;
  private final StandIn server;
  private final Socket socket;
  private final DataInputStream in;
  private final DataOutputStream out;
  private Xtea cipher;
  /** The player logged in on this link (game link), or null. */
  Player player;
  /** True once the link sent a file request: it is a resource link. */
  boolean fileLink;
  private volatile boolean closed;

  Link(StandIn server, Socket socket, int number) throws IOException {
    this.server = server;
    this.socket = socket;
    this.number = number;
    socket.setTcpNoDelay(true);
    in = new DataInputStream(socket.getInputStream());
    out = new DataOutputStream(socket.getOutputStream());
  }

  /** The address the client reached this server at (its resource link goes there too). */
  String localHost() { return socket.getLocalAddress().getHostAddress(); }

  /** The client's address. */
  java.net.InetAddress remote() { return socket.getInetAddress(); }

  public void run() {
    try {
      int first = in.readUnsignedByte();
      long key = in.readLong();
      if (first != 9) {
        server.print("#" + number + " bad handshake byte " + first + ": closed");
        return;
      }
      cipher = new Xtea(key);
      server.print("#" + number + " connected from " + socket.getRemoteSocketAddress() + " key " + Long.toHexString(key));
      while (!closed) {
        int length = in.readInt();
        if (length <= 0) continue;          // an empty frame
        int flag = in.readUnsignedByte();
        byte[] payload = new byte[length - 1];
        in.readFully(payload);
        if (flag == 1) payload = cipher.decrypt(payload);
        if (payload == null || payload.length == 0) {
          server.print("#" + number + " undecodable frame of " + length + " bytes dropped");
          continue;
        }
        server.dispatch(this, new Msg.In(payload));
      }
    } catch (EOFException e) {
      // the client closed the socket
    } catch (IOException e) {
      if (!closed) server.print("#" + number + " " + e);
    } finally {
      close();
      server.closed(this);
    }
  }

  /** Sends one message, encrypted with the session key (flag 1), as the client's own writer does. */
  void send(Msg msg) {
    if (closed || cipher == null) return;
    byte[] payload = cipher.encrypt(msg.bytes());
    synchronized (out) {
      try {
        out.writeInt(payload.length + 1);
        out.writeByte(1);
        out.write(payload);
        out.flush();
      } catch (IOException e) {
        close();
      }
    }
  }

  boolean isOpen() { return !closed; }

  void close() {
    closed = true;
    try { socket.close(); } catch (IOException e) { }
  }
}
