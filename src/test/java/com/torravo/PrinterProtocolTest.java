package com.torravo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.ReceiptPrinterStandIn;

public class PrinterProtocolTest {

    /** A printer end over piped streams that answers each packet with the next scripted reply header. */
    static class ScriptedPeer extends Thread {
        final PipedInputStream fromClient = new PipedInputStream(1 << 16);
        final PipedOutputStream toClient = new PipedOutputStream();
        final PipedInputStream clientIn = new PipedInputStream(1 << 16);
        final PipedOutputStream clientOut = new PipedOutputStream();
        final List<byte[]> packets = new ArrayList<>();
        final int[] replyFlags;

        ScriptedPeer(int... replyFlags) throws IOException {
            this.replyFlags = replyFlags;
            clientOut.connect(fromClient);
            toClient.connect(clientIn);
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                for (int flags : replyFlags) {
                    byte[] h = readN(fromClient, 4);
                    int len = ((h[2] & 0xFF) << 8) | (h[3] & 0xFF);
                    byte[] p = new byte[4 + len];
                    System.arraycopy(h, 0, p, 0, 4);
                    System.arraycopy(readN(fromClient, len), 0, p, 4, len);
                    synchronized (packets) {
                        packets.add(p);
                    }
                    toClient.write(new byte[]{(byte) 0x81, (byte) flags, 0, 0});
                    toClient.flush();
                }
                Thread.sleep(2000);   // keep the write end alive while the client reads
            } catch (Exception e) {
                // test over
            }
        }

        static byte[] readN(InputStream in, int n) throws IOException {
            byte[] b = new byte[n];
            int got = 0;
            while (got < n) {
                int r = in.read(b, got, n - got);
                if (r < 0) throw new IOException("closed");
                got += r;
            }
            return b;
        }
    }

    @Test
    public void printsThroughTheChannelAndReadsTheStatusFromThePrinter() throws Exception {
        try (ReceiptPrinterStandIn printer = new ReceiptPrinterStandIn("RP-58 TEST");
             Socket socket = new Socket("127.0.0.1", printer.getPort())) {
            Transport transport = new Transport(socket.getInputStream(), socket.getOutputStream());
            assertTrue(transport.checkConnection());
            MultiplexChannel channel = transport.openChannel();
            EscPosPrinter escPos = new EscPosPrinter(channel.getInputStream(), channel.getOutputStream());
            escPos.write("{b}Total{/b}{br}");
            StatusPacket status = escPos.readStatus();
            assertEquals("RP-58 TEST", status.getModelName());
            byte[] printed = printer.getPrinted();
            byte[] expected = {0x1B, 0x21, 0, 0x1B, 0x49, 0, 0x1B, 0x21, 8, 'T', 'o', 't', 'a', 'l', 0x1B, 0x21, 0, 0x0A,
                    0x1B, 0x5A};
            assertArrayEquals(expected, printed);
        }
    }

    @Test
    public void handshakeFailsWhenThePrinterDoesNotAnswer() throws Exception {
        PipedInputStream silent = new PipedInputStream();
        PipedOutputStream keepOpen = new PipedOutputStream(silent);
        Transport transport = new Transport(silent, new ByteArrayOutputStream());
        assertFalse(transport.checkConnection());
        keepOpen.close();
    }

    @Test
    public void largeWritesAreSplitIntoPacketsAndBusyPacketsAreResent() throws Exception {
        // second reply says busy (bit 1): the same packet goes again
        ScriptedPeer peer = new ScriptedPeer(0, 2, 0, 0);
        MultiplexChannel channel = new Transport(peer.clientIn, peer.clientOut).openChannel();
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        channel.getOutputStream().write(data);
        peer.join(100);
        assertEquals(4, peer.packets.size());
        int[] lengths = {2044, 2044, 2044, 912};
        int[] offsets = {0, 2044, 2044, 4088};
        for (int i = 0; i < 4; i++) {
            byte[] p = peer.packets.get(i);
            assertEquals(1, p[0]);
            assertEquals(2, p[1]);
            assertEquals(lengths[i], ((p[2] & 0xFF) << 8) | (p[3] & 0xFF));
            assertEquals(data[offsets[i]], p[4]);
        }
    }

    @Test
    public void replyFlagsRaiseErrorsAndNotifyTheListener() throws Exception {
        ScriptedPeer failing = new ScriptedPeer(1);
        try {
            new Transport(failing.clientIn, failing.clientOut).openChannel().getOutputStream().write(new byte[]{1});
            fail("a reply with bit 0 is a failed command");
        } catch (IOException expected) {
            assertEquals("Command failed", expected.getMessage());
        }

        ScriptedPeer peer = new ScriptedPeer(0x08 | 0x10, 0);
        MultiplexChannel channel = new Transport(peer.clientIn, peer.clientOut).openChannel();
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        channel.setListener(new ChannelListener() {
            public void onFlag8Changed(boolean on) { events.add("8:" + on); }
            public void onFlag16Changed(boolean on) { events.add("16:" + on); }
            public void onFlag32Changed(boolean on) { events.add("32:" + on); }
        });
        OutputStream out = channel.getOutputStream();
        out.write(new byte[]{1});
        List<String> first = new ArrayList<>();
        for (int i = 0; i < 2; i++) first.add(events.poll(2, TimeUnit.SECONDS));
        assertTrue(first.toString(), first.contains("8:true") && first.contains("16:true"));
        out.write(new byte[]{2});
        List<String> second = new ArrayList<>();
        for (int i = 0; i < 2; i++) second.add(events.poll(2, TimeUnit.SECONDS));
        assertTrue(second.toString(), second.contains("8:false") && second.contains("16:false"));
    }

    @Test
    public void aReplyForAnotherChannelIsSkippedWithItsPayload() throws Exception {
        PipedInputStream clientIn = new PipedInputStream(1 << 16);
        PipedOutputStream toClient = new PipedOutputStream(clientIn);
        PipedInputStream fromClient = new PipedInputStream(1 << 16);
        PipedOutputStream clientOut = new PipedOutputStream(fromClient);
        Thread peer = new Thread(() -> {
            try {
                ScriptedPeer.readN(fromClient, 4);   // the read request
                toClient.write(new byte[]{(byte) 0x82, 0, 0, 4, (byte) 0x81, 0, 0, 1,   // channel 2, 4 payload bytes
                        (byte) 0x81, 0, 0, 2, 'O', 'K'});                                // channel 1: "OK"
                toClient.flush();
                Thread.sleep(2000);   // keep the write end alive while the client reads
            } catch (Exception e) {
                // test over
            }
        });
        peer.setDaemon(true);
        peer.start();
        MultiplexChannel channel = new Transport(clientIn, clientOut).openChannel();
        byte[] table = new byte[32];
        assertEquals(2, channel.readData(table, table.length));
        assertEquals("OK", new String(table, 0, 2, "US-ASCII"));
    }

    @Test
    public void tagsAreCaseFoldedAndUnknownOrLongBracesStayText() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EscPosPrinter printer = new EscPosPrinter(new PipedInputStream(), out);
        printer.write("{CENTER}a{x}{toolongtag}{U}");
        byte[] expected = {0x1B, 0x21, 0, 0x1B, 0x49, 0, 0x1B, 0x61, 1, 'a', '{', 'x', '}', '{', 't', 'o', 'o', 'l', 'o',
                'n', 'g', 't', 'a', 'g', '}', 0x1B, 0x21, (byte) 0x80};
        assertArrayEquals(expected, out.toByteArray());
    }
}
