/*
 * Replacement for the easymodbus Modbus TCP client, which no package registry serves. Written from
 * its callers in this repository (ModbusConnectionsManager, HruDataUpdater, HruServiceImpl), with only
 * the members they call. It speaks real Modbus TCP by handing on to j2mod's TCP master. A lost
 * connection comes out as IOException, an error answer of the device as ModbusException.
 */
package de.re.easymodbus.modbusclient;

import com.ghgande.j2mod.modbus.ModbusIOException;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.util.BitVector;

import de.re.easymodbus.exceptions.ModbusException;

import java.io.IOException;

public class ModbusClient {

    private final String ipAddress;
    private final int port;
    private int connectionTimeout = 1000;
    private ModbusTCPMaster master;

    public ModbusClient(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public synchronized void Connect() throws IOException {
        Disconnect();
        ModbusTCPMaster newMaster = new ModbusTCPMaster(ipAddress, port, connectionTimeout, false);
        try {
            newMaster.connect();
        } catch (Exception e) {
            throw new IOException("Cannot connect to " + ipAddress + ":" + port + ": " + e.getMessage(), e);
        }
        master = newMaster;
    }

    public synchronized void Disconnect() throws IOException {
        if (master != null) {
            master.disconnect();
            master = null;
        }
    }

    public synchronized boolean isConnected() {
        return master != null && master.isConnected();
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getipAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public synchronized boolean[] ReadCoils(int startingAddress, int quantity) throws ModbusException, IOException {
        return toBooleans(call(() -> master.readCoils(startingAddress, quantity)), quantity);
    }

    public synchronized boolean[] ReadDiscreteInputs(int startingAddress, int quantity) throws ModbusException, IOException {
        return toBooleans(call(() -> master.readInputDiscretes(startingAddress, quantity)), quantity);
    }

    public synchronized int[] ReadInputRegisters(int startingAddress, int quantity) throws ModbusException, IOException {
        return toInts(call(() -> master.readInputRegisters(startingAddress, quantity)));
    }

    public synchronized int[] ReadHoldingRegisters(int startingAddress, int quantity) throws ModbusException, IOException {
        return toInts(call(() -> master.readMultipleRegisters(startingAddress, quantity)));
    }

    public synchronized void WriteSingleCoil(int startingAddress, boolean value) throws ModbusException, IOException {
        call(() -> master.writeCoil(startingAddress, value));
    }

    public synchronized void WriteSingleRegister(int startingAddress, int value) throws ModbusException, IOException {
        call(() -> master.writeSingleRegister(startingAddress, new SimpleRegister(value)));
    }

    public synchronized void WriteMultipleRegisters(int startingAddress, int[] values) throws ModbusException, IOException {
        Register[] registers = new Register[values.length];
        for (int i = 0; i < values.length; i++) {
            registers[i] = new SimpleRegister(values[i]);
        }
        call(() -> master.writeMultipleRegisters(startingAddress, registers));
    }

    @Override
    public String toString() {
        return "ModbusClient[" + ipAddress + ":" + port + "]";
    }

    private interface Request<T> {
        T send() throws com.ghgande.j2mod.modbus.ModbusException;
    }

    /**
     * Connects first when no connection is open, then sends the request.
     */
    private <T> T call(Request<T> request) throws ModbusException, IOException {
        // The easymodbus client throws its ConnectionException when no socket is open, and checks
        // the address and quantity ranges before it sends, throwing IllegalArgumentException; this
        // stub connects on its own instead and does no range check.
        if (!isConnected()) {
            Connect();
        }
        try {
            return request.send();
        } catch (ModbusIOException e) {
            throw new IOException(e.getMessage(), e);
        } catch (com.ghgande.j2mod.modbus.ModbusException e) {
            throw new ModbusException(e.getMessage(), e);
        }
    }

    private static boolean[] toBooleans(BitVector bits, int quantity) {
        boolean[] values = new boolean[quantity];
        for (int i = 0; i < quantity; i++) {
            values[i] = bits.getBit(i);
        }
        return values;
    }

    /**
     * Registers are 16-bit two's complement words, so a negative value written comes back negative.
     */
    private static int[] toInts(InputRegister[] registers) {
        int[] values = new int[registers.length];
        for (int i = 0; i < registers.length; i++) {
            values[i] = registers[i].toShort();
        }
        return values;
    }
}
