/*
 * Part of the phone's SMS stand-in (see SmsCentre.java): a plain stand-in, not the real thing. Starts MicroEmulator
 * with SmsCentre registered for "sms://" (the emulator keeps it: its start registers only its own default connector),
 * then hands the rest of the arguments to the emulator's own main:
 *   sms.Emulator org.microemu.app.Main|org.microemu.app.Headless args...
 * The texts go to the game-server stand-in's /sms, the URL of the system property sms.centre (run.sh sets it from
 * the JAD's Server-List-URL; loopback and the stand-in's default HTTP port when absent).
 */
package sms;

import java.util.Arrays;

public final class Emulator {
    public static void main(String[] args) throws Exception {
        org.microemu.microedition.ImplFactory.registerGCF("sms",
                new SmsCentre(System.getProperty("sms.centre", "http://127.0.0.1:19124/sms")));
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
    }
}
