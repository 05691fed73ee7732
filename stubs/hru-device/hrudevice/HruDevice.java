/*
 * Stand-in for an HRU controller, the Modbus TCP device this service polls. It is not the product and
 * no real controller logic: it serves coils, discrete inputs, input registers and holding registers at
 * every address (0 to 65535) through j2mod's TCP slave, keeps what is written to it, and takes changes
 * of its readings on standard input:
 *   coil ADDRESS 0|1        register ADDRESS VALUE        quit
 * A coil and the discrete input at the same address are one bit, and an input register and the
 * holding register at the same address are one word, so a value written is read back from either
 * table. Registers start at 200 + address % 100, coils at 0.
 * Start: java -cp "$(cat target/classpath.txt)" stubs/hru-device/hrudevice/HruDevice.java 127.0.0.2 [port]
 */
package hrudevice;

import com.ghgande.j2mod.modbus.net.ModbusTCPListener;
import com.ghgande.j2mod.modbus.procimg.ProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class HruDevice {

    private static final int SIZE = 65536;

    private final SimpleDigitalOut[] bits = new SimpleDigitalOut[SIZE];
    private final SimpleRegister[] words = new SimpleRegister[SIZE];
    private final ModbusTCPListener listener;

    public HruDevice(String address, int port) throws Exception {
        SimpleProcessImage image = new SimpleProcessImage();
        for (int i = 0; i < SIZE; i++) {
            bits[i] = new SimpleDigitalOut(false);
            words[i] = new SimpleRegister(200 + i % 100);
            image.addDigitalOut(bits[i]);
            image.addDigitalIn(bits[i]);
            image.addRegister(words[i]);
            image.addInputRegister(words[i]);
        }
        // A listener of its own that answers every unit id from this image: j2mod's slave factory
        // keeps one slave per port, and several devices share port 502 on different addresses.
        listener = new ModbusTCPListener(5, InetAddress.getByName(address)) {
            @Override
            public ProcessImage getProcessImage(int unitId) {
                return image;
            }
        };
        listener.setPort(port);
        new Thread(listener, "HRU device " + address).start();
        for (int i = 0; i < 100 && !listener.isListening(); i++) {
            Thread.sleep(50);
        }
    }

    public void setCoil(int address, boolean value) {
        bits[address].set(value);
    }

    public void setRegister(int address, int value) {
        words[address].setValue(value);
    }

    public void close() {
        listener.stop();
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 502;
        HruDevice device = new HruDevice(address, port);
        System.out.println("HRU device stand-in listening on " + address + ":" + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            try {
                if (parts[0].equals("coil")) {
                    device.setCoil(Integer.parseInt(parts[1]), parts[2].equals("1"));
                } else if (parts[0].equals("register")) {
                    device.setRegister(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                } else if (parts[0].equals("quit")) {
                    break;
                } else if (!parts[0].isEmpty()) {
                    System.out.println("unknown command: " + line);
                    continue;
                }
                System.out.println("ok");
            } catch (RuntimeException e) {
                System.out.println("usage: coil ADDRESS 0|1 | register ADDRESS VALUE | quit");
            }
        }
        device.close();
        System.exit(0);
    }
}
