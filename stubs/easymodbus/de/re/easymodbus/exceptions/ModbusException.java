/*
 * Replacement for the easymodbus exception of the same name, which no package registry serves.
 * Written from its callers in this repository: HruDataUpdater and ModbusConnectionsManager catch it
 * apart from IOException, so it stands for a device that answered with a Modbus error.
 */
package de.re.easymodbus.exceptions;

public class ModbusException extends Exception {

    public ModbusException(String message, Throwable cause) {
        super(message, cause);
    }
}
