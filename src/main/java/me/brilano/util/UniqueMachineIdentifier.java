/*
 * Offers one static helper that builds a fingerprint string from machine details and returns it as
 * UUID text.
 */
package me.brilano.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class UniqueMachineIdentifier {

    /**
     * A stable id of this machine: a name-based UUID of its host name and the hardware addresses of
     * its network interfaces, so it stays the same across restarts.
     */
    public static String getUniqueMachineId() {
        StringBuilder machine = new StringBuilder();
        try {
            machine.append(InetAddress.getLocalHost().getHostName());
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress != null) {
                    for (byte part : hardwareAddress) {
                        // Each byte becomes two lowercase hex digits, e.g. byte -1 gives "ff", so
                        // all the addresses join into one unbroken hex run after the host name.
                        machine.append(String.format("%02x", part));
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the user name is appended to whatever was gathered so far, so an id
            // is still returned, though it may differ from the one a normal run gives.
            machine.append(System.getProperty("user.name"));
        }
        // nameUUIDFromBytes gives a version-3, MD5-based UUID, and the same input always gives the
        // same id.
        return UUID.nameUUIDFromBytes(machine.toString().getBytes()).toString();
    }
}
