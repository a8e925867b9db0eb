/*
 * Part of the game-server stand-in (see StandIn.java): a plain stand-in, not the game's real server.
 * The file link (resource link): 110 {requester, 2, name} -> 110 {2, name, length, bytes}. A file of that
 * name in the --files directory is sent as it is; any other name gets a PNG the stand-in draws (one colour
 * from the name), of the size the client draws it (Catalog.pictureSize). An empty name gets no answer.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Files {
  private final StandIn server;
  private File directory;

  Files(StandIn server) { this.server = server; }

  void setDirectory(File directory) { this.directory = directory; }

  void request(Link link, Msg.In in) throws IOException {
    int requester = in.readInt();
    int kind = in.readByte();
    String name = in.readUTF();
    server.note("requester=" + requester + " name=" + name);
    if (name.length() == 0) {
      server.note("(no answer: empty name)");
      return;
    }
    byte[] data = null;
    File f = directory == null ? null : new File(directory, new File(name).getName());
    if (f != null && f.isFile()) data = readAll(f);
    int[] size = Catalog.pictureSize(name);
    if (data == null) data = png(name, size[0], size[1]);
    server.note("-> " + data.length + " bytes");
    link.send(new Msg(110).b(kind == 4 ? 4 : 2).s(name).i(data.length).raw(data));
  }

  private static byte[] readAll(File f) throws IOException {
    return java.nio.file.Files.readAllBytes(f.toPath());
  }

  /** A w x h PNG filled with one colour derived from the name, with a darker border. */
  static byte[] png(String name, int w, int h) throws IOException {
    int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    for (int y = 0; y < h; y++) {
      raw.write(0); // filter: none
      for (int x = 0; x < w; x++) {
        boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
        int c = edge ? (rgb >> 1) & 0x7F7F7F : rgb;
        raw.write(c >> 16 & 0xFF);
        raw.write(c >> 8 & 0xFF);
        raw.write(c & 0xFF);
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw.toByteArray());
    deflater.finish();
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
    deflater.end();

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
    ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(ihdr);
    d.writeInt(w);
    d.writeInt(h);
    d.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
    chunk(out, "IHDR", ihdr.toByteArray());
    chunk(out, "IDAT", z.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    DataOutputStream d = new DataOutputStream(out);
    d.writeInt(data.length);
    byte[] t = type.getBytes("US-ASCII");
    d.write(t);
    d.write(data);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    d.writeInt((int) crc.getValue());
  }
}
