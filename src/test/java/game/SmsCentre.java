package game;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorAdapter;

import standin.StandIn;

/**
 * Test side of the host: an SMS centre for MicroEmulator's "sms://" connections. MicroEmulator's own
 * javax.wireless.messaging (microemu-jsr-120 2.0.3, org.microemu.cldc.sms.Connection) sends nothing: its
 * open() returns null, so Connector.open("sms://..") gives null and every send fails. GameHarness.connectSms()
 * registers this one with the emulator (ImplFactory.registerGCF, the emulator's own way to add a scheme): a text
 * message the game sends is handed, as composed (address and text), to the billing stand-in (StandIn.sms).
 */
final class SmsCentre extends ConnectorAdapter {
    private final StandIn server;

    SmsCentre(StandIn server) {
        this.server = server;
    }

    public Connection open(final String name, int mode, boolean timeouts) {
        return new MessageConnection() {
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
                if (message.getAddress() == null) {
                    throw new IOException("no address");
                }
                server.sms(message.getAddress(), ((TextMessage) message).getPayloadText());
            }

            public void setMessageListener(MessageListener listener) {
            }

            public void close() {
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
