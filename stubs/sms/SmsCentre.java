package sms;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorAdapter;

/**
 * THE PHONE'S SMS STAND-IN: a plain stand-in for the phone's SMS, not the real thing (this machine has no phone
 * network). MicroEmulator's own javax.wireless.messaging (microemu-jsr-120 2.0.3, org.microemu.cldc.sms.Connection)
 * sends nothing: its open() returns null, so Connector.open("sms://..") gives null and every send fails. This SMS
 * centre is registered with the emulator for "sms" (ImplFactory.registerGCF, the emulator's own way to add a scheme:
 * sms.Emulator for ./run.sh, GameHarness.connectSms() for the tests): each text message the game sends is handed,
 * as composed (address and text), to the game-server stand-in's HTTP server (POST centre?to=address&text=text,
 * centre being its /sms), where the billing stand-in takes it (StandIn.sms).
 */
public final class SmsCentre extends ConnectorAdapter {
    private final String centre;

    /** centre: the stand-in's /sms URL, e.g. http://127.0.0.1:19124/sms */
    public SmsCentre(String centre) {
        this.centre = centre;
    }

    public Connection open(final String name, int mode, boolean timeouts) {
        return new MessageConnection() {
            private boolean closed;

            public Message newMessage(String type) {
                return newMessage(type, name);
            }

            public Message newMessage(String type, String address) {
                if (!TEXT_MESSAGE.equals(type)) {
                    throw new IllegalArgumentException("only text messages: " + type);
                }
                return new Text(address);
            }

            public int numberOfSegments(Message message) {
                return 1;
            }

            public Message receive() throws IOException {
                throw new IOException("no incoming SMS");
            }

            public void send(Message message) throws IOException {
                if (closed) {
                    throw new IOException("connection closed");
                }
                if (message.getAddress() == null) {
                    throw new IOException("no address");
                }
                String text = ((TextMessage) message).getPayloadText();
                HttpURLConnection c = (HttpURLConnection) new URL(centre + "?to=" + URLEncoder.encode(message.getAddress(),
                        "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8")).openConnection();
                c.setRequestMethod("POST");
                int status = c.getResponseCode();
                c.disconnect();
                if (status != 200) {
                    throw new IOException("SMS centre " + centre + ": " + status);
                }
            }

            public void setMessageListener(MessageListener listener) throws IOException {
                throw new IOException("no incoming SMS");
            }

            public void close() {
                closed = true;
            }
        };
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
