/*
 * Wraps the Commons Validator check for IPv4 text, so IPv6 addresses and host names give false.
 */
package me.brilano.validations;

import org.apache.commons.validator.routines.InetAddressValidator;

public class ValidationsUtils {

    /**
     * True for a dotted IPv4 address such as "192.168.1.20".
     */
    public static boolean isIpAddressValid(String ipAddress) {
        return InetAddressValidator.getInstance().isValidInet4Address(ipAddress);
    }
}
