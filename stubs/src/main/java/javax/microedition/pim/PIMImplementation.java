/*
 * Registers the stand-in for the phone's JSR-75 PIM address book (see PIM) with MicroEmulator,
 * which lacks it: with "--impl javax.microedition.pim.PIMImplementation" the MIDlet sees
 * the system property microedition.pim.version, as on a phone with PIM.
 */
package javax.microedition.pim;

import java.util.Map;

import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.microedition.ImplementationInitialization;

public final class PIMImplementation implements ImplementationInitialization {
    public void registerImplementation(Map parameters) {
        MIDletSystemProperties.setProperty("microedition.pim.version", "1.0");
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
