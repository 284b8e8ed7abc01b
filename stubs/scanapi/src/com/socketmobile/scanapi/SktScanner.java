// Stand-in for a Socket Mobile Bluetooth scanner and the ScanAPI SDK's link to it, which can't be had here.
// The scanner serves the host that opened last. A person "scans" by appending lines to the input file
// (DEFAULT_INPUT unless Open names another):  arrive <name> | battery <percent> | scan <symbology> <data> | remove
// Tests call the same methods directly.
package com.socketmobile.scanapi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class SktScanner {
    public static final String DEFAULT_INPUT = "target/scanner.txt";

    private static Link sHost;
    private static String sName;
    private static int sBattery = 100;
    private static Thread sReader;

    public static ISktScanApi newApi() {
        return new Link();
    }

    /** The scanner named so connects to the host. */
    public static synchronized void arrive(String name) {
        sName = name;
        send(ISktScanObject.DEVICE_ARRIVAL, null, null);
    }

    public static synchronized void battery(int percent) {
        sBattery = percent;
    }

    /** The connected scanner reads a barcode. */
    public static synchronized void scan(String symbology, String data) {
        if (sName != null) {
            send(ISktScanObject.DECODED_DATA, data.toCharArray(), symbology);
        }
    }

    public static synchronized void remove() {
        if (sName != null) {
            send(ISktScanObject.DEVICE_REMOVAL, null, null);
            sName = null;
        }
    }

    /** Runs one line of the input file. */
    static void perform(String line) {
        String[] words = line.trim().split(" ", 2);
        try {
            switch (words[0]) {
                case "arrive": arrive(words[1]); break;
                case "battery": battery(Integer.parseInt(words[1].trim())); break;
                case "scan": scan(words[1].split(" ", 2)[0], words[1].split(" ", 2)[1]); break;
                case "remove": remove(); break;
                case "": break;
                default: throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            System.err.println("Scanner stand-in: can't run \"" + line + "\"");
        }
    }

    private static synchronized void open(Link link, String config) {
        if (sHost != null) {
            sHost.mEvents.add(new Event(0, null, null, null, 0));
        }
        sHost = link;
        sName = null;
        if (sReader == null) {
            Path input = Paths.get(config != null ? config : DEFAULT_INPUT);
            sReader = new Thread(() -> follow(input), "scanner stand-in");
            sReader.setDaemon(true);
            sReader.start();
        }
    }

    /** Runs each line appended to the input file after it was opened. */
    private static void follow(Path input) {
        long done = input.toFile().length();
        while (true) {
            try {
                Thread.sleep(200);
                byte[] bytes = Files.readAllBytes(input);
                if (bytes.length < done) {
                    done = 0;
                }
                int end = bytes.length;
                while (end > done && bytes[end - 1] != '\n') {
                    end--;
                }
                if (end > done) {
                    for (String line : new String(bytes, (int) done, (int) (end - done), StandardCharsets.UTF_8).split("\r?\n")) {
                        perform(line);
                    }
                    done = end;
                }
            } catch (IOException e) {
                // no input file yet
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void send(int kind, char[] data, String symbology) {
        if (sHost != null) {
            sHost.mEvents.add(new Event(kind, sName, data, symbology, sBattery));
        }
    }

    private static final class Link implements ISktScanApi {
        final BlockingQueue<Event> mEvents = new LinkedBlockingQueue<>();

        @Override
        public long Open(String config) {
            open(this, config);
            // Open always returns 0 here, even before the input file exists, since follow skips a
            // file it can't read yet; the ScanAPI SDK's own Open returns an error code when the
            // link can't be opened.
            return 0;
        }

        @Override
        public ISktScanObject WaitForScanObject() throws InterruptedException {
            Event event = mEvents.take();
            return event.mKind == 0 ? null : event;
        }

        @Override
        public void GetBatteryLevel() {
            synchronized (SktScanner.class) {
                if (sHost == this && sName != null) {
                    send(ISktScanObject.BATTERY_LEVEL, null, null);
                }
            }
        }
    }

    private static final class Event implements ISktScanObject {
        final int mKind;
        final String mName;
        final char[] mData;
        final String mSymbology;
        final int mBattery;

        Event(int kind, String name, char[] data, String symbology, int battery) {
            mKind = kind;
            mName = name;
            mData = data;
            mSymbology = symbology;
            mBattery = battery;
        }

        public int getKind() { return mKind; }
        public String getDeviceName() { return mName; }
        public char[] getData() { return mData; }
        public String getSymbologyName() { return mSymbology; }
        public int getBatteryLevel() { return mBattery; }
    }
}
