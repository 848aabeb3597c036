// Stand-in for the system's server (the maker's central server, which cannot be had here).
// Speaks the wire protocol as the app's code does: encoders register and stream,
// viewers log in against the users given to it, live streams are relayed, recordings queries and downloads are
// forwarded, events, PTZ presets and GPS positions are kept. Plain TCP and TLS (self-signed) on each port.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.videosoft.android.combined.model.MessagesConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {
    static final MessagesConstants.Companion M = MessagesConstants.Companion;
    static final short PING = M.getPING_MSG(), PONG = M.getPONG_MSG();
    static final short CONNECT = M.getFEPU_CSS_CONNECT(), CONNECT_ACK = M.getFEPU_CSS_CONNECT_ACK();
    static final short CAPS_QUERY = M.getFEPU_CAPS_QUERY(), CAPS_REPORT = M.getFEPU_CAPS_REPORT();
    static final short LOGIN = M.getCLIENT_CCS_LOGIN(), LOGIN_ACK = M.getCLIENT_CCS_LOGIN_ACK();
    static final short FEPU_QUERY = M.getCLIENT_CCS_FEPU_QUERY(), FEPU_REPORT = M.getCLIENT_CCS_FEPU_REPORT();
    static final short SUBSCRIBE = M.getSTREAM_SUBSCRIBE(), SUBSCRIBE_ACK = M.getSTREAM_SUBSCRIBE_ACK();
    static final short UNSUBSCRIBE = M.getSTREAM_UNSUBSCRIBE(), UNSUBSCRIBE_ACK = M.getSTREAM_UNSUBSCRIBE_ACK();
    static final short START = M.getSTREAM_START(), STOP = M.getSTREAM_STOP();
    static final short INFO = M.getSTREAM_INFO(), PARAM_SET = M.getSTREAM_PARAM_SET(), DATA = M.getSTREAM_DATA();
    static final short MODIFY = M.getSTREAM_MODIFY(), MODIFY_ACK = M.getSTREAM_MODIFY_ACK();
    static final short QUERY_RECORDS = M.getQUERY_RECORDS(), RECORDS_LIST = M.getRECORDS_LIST();
    static final short DOWNLOAD = M.getSTREAM_DOWNLOAD(), DOWNLOAD_ACK = M.getSTREAM_DOWNLOAD_ACK();
    static final short PACKET = M.getSTREAM_DOWNLOAD_PACKET(), CANCEL = M.getSTREAM_DOWNLOAD_CANCEL();
    static final short CANCEL_ACK = M.getSTREAM_DOWNLOAD_CANCEL_ACK();
    static final short PRESET_MODIFY = M.getPTZ_PRESETS_Modify(), PRESET_DELETE = M.getPTZ_PRESETS_Delete();
    static final short PRESETS = M.getPTZ_PRESETS_RESPONSE();
    static final short PTZ_START = M.getPTZ_START(), PRESET_GOTO = M.getPTZ_PRESETS_GOTO();
    static final short EVENT_LIST = M.getEVENT_LIST(), EVENT_LIST_RESPONSE = M.getEVENT_LIST_RESPONSE();
    static final short EVENT_DELETE = M.getEVENT_DELETE(), EVENT_DELETE_RESPONSE = M.getEVENT_DELETE_RESPONSE();
    static final short EVENT_DOWNLOAD = M.getEVENT_DOWNLOAD(), EVENT_SOS = M.getEVENT_SOS();
    static final short GPS_REQUEST = M.getGPS_REQUEST(), GPS_REQUEST_STOP = M.getGPS_REQUEST_STOP();
    static final short GPS_SEND = M.getGPS_SEND(), GPS_SEND_STOP = M.getGPS_SEND_STOP();
    // STREAM_DATA payload types (PayloadType ordinals)
    static final int GPS_TEXT = 3, GPSNONE = 4, GPSBINARY = 5, GPSDELTA = 6;
    static final Map<Short, String> NAMES = new HashMap<>();

    static {
        for (Method m : MessagesConstants.Companion.class.getMethods()) {
            String n = m.getName();
            if (n.startsWith("get") && m.getReturnType() == short.class && m.getParameterCount() == 0) {
                try {
                    NAMES.put((Short) m.invoke(M), n.substring(3));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** One client connection: an encoder or a viewer, told apart by its first message. */
    class Conn {
        final Socket socket;
        final OutputStream out;
        String role = "client";
        Fepu fepu;         // an encoder's unit
        String user;       // a viewer's user, set once logged in
        boolean gps;       // a viewer's map wants positions

        Conn(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        void send(short type, byte[] payload) {
            byte[] frame = new byte[payload.length + 6];
            ByteBuffer.wrap(frame).putShort(type).putInt(payload.length).put(payload);
            write(frame);
        }

        void sendJson(short type, JsonElement json) {
            send(type, json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** PONG and keep-alive PING: the u32 is a value, no payload follows. */
        void sendValue(short type, long value) {
            write(ByteBuffer.allocate(6).putShort(type).putInt((int) value).array());
        }

        synchronized void write(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public String toString() {
            return user != null ? "viewer " + user : fepu != null ? "encoder " + fepu.name + "/" + fepu.id : role;
        }
    }

    /** An encoder unit, kept (disconnected) after its connection ends so its fepuid stays. */
    static class Fepu {
        final int id;
        final String name;
        String type = "Android";
        String caps;
        Conn conn;
        final Map<Integer, Stream> streams = new HashMap<>();
        int[] gps; // unix seconds, latitude and longitude in 1e-5 degrees
        Download download;

        Fepu(int id, String name) {
            this.id = id;
            this.name = name;
        }

        Stream stream(int streamId) {
            return streams.computeIfAbsent(streamId, Stream::new);
        }
    }

    static class Stream {
        final int id;
        final Set<Conn> viewers = new LinkedHashSet<>();
        boolean started;
        byte[] info, paramSet;
        final List<JsonObject> presets = new ArrayList<>();
        int nextPreset = 1;

        Stream(int id) {
            this.id = id;
        }
    }

    static class Download {
        final int id;
        final Conn viewer;
        final Fepu fepu;
        long total, received;

        Download(int id, Conn viewer, Fepu fepu) {
            this.id = id;
            this.viewer = viewer;
            this.fepu = fepu;
        }
    }

    /** A records query sent to an encoder: relayed to the viewer, or (event download) used to pick the file. */
    static class Query {
        final Conn viewer;
        final Download eventDownload;
        final long eventTime;

        Query(Conn viewer, Download eventDownload, long eventTime) {
            this.viewer = viewer;
            this.eventDownload = eventDownload;
            this.eventTime = eventTime;
        }
    }

    static class Event {
        final int fepuid;
        final long time;
        final String[] fields;

        Event(int fepuid, long time, String[] fields) {
            this.fepuid = fepuid;
            this.time = time;
            this.fields = fields;
        }
    }

    private final Map<String, String[]> users = new HashMap<>(); // name -> {SHA-256 hex, permissions}
    private final Map<String, Fepu> fepusByName = new LinkedHashMap<>();
    private final Map<Integer, Fepu> fepus = new LinkedHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<String> ptz = new ArrayList<>();
    private final Map<Integer, Query> queries = new HashMap<>();
    private final Map<Integer, Download> downloads = new HashMap<>();
    private int nextFepu = 1, nextEvent = 1, nextRequest = 1, nextDownload = 1;
    private int[] lastGps;
    private Timer keepAlive;
    private SSLContext tls;

    /** users: "name:password[:permissions]" (permissions default 2047 = all). */
    public StandInServer(String... users) {
        for (String u : users) {
            addUser(u);
        }
    }

    public void addUser(String spec) {
        String[] p = spec.split(":", 3);
        users.put(p[0], new String[]{sha256(p.length > 1 ? p[1] : ""), p.length > 2 ? p[2].trim() : "2047"});
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the bound port; may be called once per port. */
    public synchronized int start(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        listeners.add(server);
        if (keepAlive == null) {
            keepAlive = new Timer("stand-in keep-alive", true);
            keepAlive.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (Conn c : conns) {
                        if (c.fepu != null) {
                            c.sendValue(PING, 0);
                        }
                    }
                }
            }, 5000, 5000);
        }
        Thread t = new Thread(() -> accept(server), "stand-in accept " + server.getLocalPort());
        t.setDaemon(true);
        t.start();
        log("server", "LISTEN", "127.0.0.1:" + server.getLocalPort() + " (plain and TLS)");
        return server.getLocalPort();
    }

    public synchronized void stop() {
        if (keepAlive != null) {
            keepAlive.cancel();
            keepAlive = null;
        }
        for (ServerSocket s : listeners) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        listeners.clear();
        for (Conn c : conns) {
            c.close();
        }
    }

    /** Encoder ids (as the encoders log in) that are connected now. */
    public synchronized List<String> connectedEncoders() {
        List<String> ids = new ArrayList<>();
        for (Fepu f : fepus.values()) {
            if (f.conn != null) {
                ids.add(f.name);
            }
        }
        return ids;
    }

    /** The PTZ moves, preset calls and playback commands viewers sent, each as "<message name> {json}" (e.g. "PTZ_START {...}"). */
    public synchronized List<String> ptzCommands() {
        return new ArrayList<>(ptz);
    }

    /** Stored events, one line each as EVENT_LIST_RESPONSE carries them (without the line end). */
    public synchronized List<String> events() {
        List<String> lines = new ArrayList<>();
        for (Event e : events) {
            lines.add(String.join("|", e.fields));
        }
        return lines;
    }

    /** The last position any encoder sent: {latitude, longitude} in degrees, or null. */
    public synchronized double[] lastGpsPosition() {
        return lastGps == null ? null : new double[]{lastGps[1] / 100000.0, lastGps[2] / 100000.0};
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stand-in client " + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Conn c = null;
        try {
            s.setTcpNoDelay(true);
            PushbackInputStream peek = new PushbackInputStream(s.getInputStream(), 1);
            int first = peek.read();
            if (first < 0) {
                s.close();
                return;
            }
            InputStream in;
            OutputStream out;
            if (first == 0x16) { // TLS handshake record
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory()
                        .createSocket(s, new ByteArrayInputStream(new byte[]{(byte) first}), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                c = new Conn(ssl, out);
                log(c, "TLS", ssl.getSession().getProtocol() + " " + ssl.getSession().getCipherSuite());
            } else {
                peek.unread(first);
                in = peek;
                out = s.getOutputStream();
                c = new Conn(s, out);
            }
            conns.add(c);
            DataInputStream data = new DataInputStream(in);
            while (true) {
                short type = data.readShort();
                int length = data.readInt();
                byte[] payload;
                if (type == PING || type == PONG) {
                    payload = new byte[0];
                } else {
                    if (length < 0 || length > (64 << 20)) {
                        throw new IOException("bad length " + length);
                    }
                    payload = new byte[length];
                    data.readFully(payload);
                }
                synchronized (this) {
                    handle(c, type, length, payload);
                }
            }
        } catch (Exception e) {
            if (c == null) {
                log("client", "REFUSED", String.valueOf(e));
            }
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (c != null) {
                conns.remove(c);
                synchronized (this) {
                    disconnected(c);
                }
            }
        }
    }

    private void handle(Conn c, short type, int length, byte[] p) throws IOException {
        String name = NAMES.getOrDefault(type, String.valueOf(type & 0xffff));
        String text = new String(p, StandardCharsets.UTF_8);
        boolean binary = type == DATA || type == PARAM_SET || type == RECORDS_LIST || type == PACKET;
        log(c, name, type == PING || type == PONG ? String.valueOf(length & 0xffffffffL)
                : binary ? p.length + " bytes" : text);
        if (type == PING) {
            c.sendValue(PONG, length & 0xffffffffL);
        } else if (type == PONG) {
            return;
        } else if (type == CONNECT) {
            encoderConnect(c, json(text));
        } else if (type == LOGIN) {
            login(c, json(text));
        } else if (c.fepu != null) {
            fromEncoder(c.fepu, type, p, text);
        } else if (c.user != null) {
            fromViewer(c, type, text);
        } else {
            log(c, name, "ignored: not logged in");
        }
    }

    // ---- encoders

    private void encoderConnect(Conn c, JsonObject o) {
        List<String> s = new ArrayList<>(); // FepuLoginMessage(type, encoder id, version, "1"): every string, in order
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                s.add(e.getValue().getAsString());
            }
        }
        String id = str(o, s.size() > 1 ? s.get(1) : s.isEmpty() ? "encoder" : s.get(0), "encoderid", "encoderID", "encoderId");
        Fepu f = fepusByName.get(id);
        if (f == null) {
            f = new Fepu(nextFepu++, id);
            fepusByName.put(id, f);
            fepus.put(f.id, f);
        }
        if (!s.isEmpty()) {
            f.type = str(o, s.get(0), "feputype", "type");
        }
        if (f.conn != null && f.conn != c) {
            // The encoder came back before its old link was seen to close: its streams start afresh.
            f.conn.fepu = null;
            f.conn.close();
            stopStreams(f);
        }
        f.conn = c;
        c.fepu = f;
        c.role = "encoder";
        JsonObject ack = new JsonObject();
        ack.addProperty("fepuid", String.valueOf(f.id));
        ack.addProperty("status", true);
        c.sendJson(CONNECT_ACK, ack);
        c.send(CAPS_QUERY, new byte[0]);
        pushFepuReport();
    }

    private void fromEncoder(Fepu f, short type, byte[] p, String text) throws IOException {
        if (type == CAPS_REPORT) {
            f.caps = text;
            pushFepuReport();
            for (Stream st : f.streams.values()) {
                if (!st.viewers.isEmpty() && !st.started) {
                    st.started = true;
                    f.conn.send(START, new byte[0]);
                }
            }
            if (anyGpsViewer()) {
                f.conn.send(GPS_SEND, new byte[0]);
            }
        } else if (type == INFO) {
            Stream st = f.stream((int) num(json(text), 1, 1, "streamid"));
            st.info = p;
            for (Conn v : st.viewers) {
                v.send(INFO, p);
            }
        } else if (type == PARAM_SET && p.length >= 4) {
            Stream st = f.stream(u16(p, 2));
            st.paramSet = p;
            for (Conn v : st.viewers) {
                v.send(PARAM_SET, p);
            }
        } else if (type == DATA && p.length >= 7) {
            streamData(f, p);
        } else if (type == RECORDS_LIST && p.length >= 6) {
            Query q = queries.remove(u16(p, 4));
            if (q == null) {
                return;
            }
            if (q.eventDownload != null) {
                eventRecordChosen(q, p);
                return;
            }
            // the viewer reads the encoder's whole frame, header included, as its payload
            byte[] frame = new byte[p.length + 6];
            ByteBuffer.wrap(frame).putShort(RECORDS_LIST).putInt(p.length).put(p);
            q.viewer.send(RECORDS_LIST, frame);
        } else if (type == DOWNLOAD_ACK) {
            JsonObject o = json(text);
            String client = str(o, strings(o).isEmpty() ? "" : strings(o).get(0), "clientid");
            Download d = client.startsWith("download-") ? downloads.get(Integer.parseInt(client.substring(9))) : null;
            if (d == null) {
                return;
            }
            d.total = num(o, 3, 0, "filesize", "totalsize");
            if (d.total <= 0) {
                downloads.remove(d.id);
                downloadAck(d.viewer, 0, 0);
            } else {
                f.download = d;
                downloadAck(d.viewer, d.id, d.total);
            }
        } else if (type == PACKET && p.length >= 42) {
            Download d = f.download;
            if (d == null) {
                return;
            }
            d.viewer.send(PACKET, p);
            d.received += p.length - 42;
            if (d.received >= d.total) {
                finishDownload(d);
            }
        } else if (type == EVENT_SOS) {
            JsonObject o = json(text);
            for (String line : str(o, "", "data").split("\r\n")) {
                String[] fields = line.split("\\|", -1);
                if (fields.length < 15) {
                    continue;
                }
                fields[0] = String.valueOf(nextEvent++);
                events.add(new Event(f.id, Long.parseLong(fields[2].trim()), fields));
                log("server", "EVENT stored", String.join("|", fields));
            }
        }
    }

    private void streamData(Fepu f, byte[] p) {
        Stream st = f.stream(u16(p, 2));
        int kind = p[6] & 0xff;
        if (kind < GPS_TEXT) {
            for (Conn v : st.viewers) {
                v.send(DATA, p);
            }
            return;
        }
        if (kind == GPSBINARY && p.length >= 19) {
            ByteBuffer b = ByteBuffer.wrap(p, 7, 12);
            f.gps = new int[]{b.getInt(), b.getInt(), b.getInt()};
        } else if (kind == GPSDELTA && p.length >= 8 && f.gps != null) {
            int flags = p[7] & 0xff, at = 8;
            int[] g = {f.gps[0] + (flags & 63), f.gps[1], f.gps[2]};
            if ((flags & 0x80) != 0 && at < p.length) {
                g[1] += p[at++];
            }
            if ((flags & 0x40) != 0 && at < p.length) {
                g[2] += p[at];
            }
            f.gps = g;
            p = gpsBinary(f.id, u16(p, 2), g);
        } else if (kind != GPS_TEXT) {
            return; // GPSNONE, or a delta before any full fix
        }
        if (f.gps != null) {
            lastGps = f.gps;
        }
        Set<Conn> to = new LinkedHashSet<>(st.viewers);
        for (Conn v : conns) {
            if (v.gps && v.user != null) {
                to.add(v);
            }
        }
        for (Conn v : to) {
            v.send(DATA, p);
        }
    }

    static byte[] gpsBinary(int fepuid, int streamId, int[] g) {
        return ByteBuffer.allocate(19).putShort((short) fepuid).putShort((short) streamId).putShort((short) 0)
                .put((byte) GPSBINARY).putInt(g[0]).putInt(g[1]).putInt(g[2]).array();
    }

    // ---- viewers

    private void login(Conn c, JsonObject o) {
        String hash = null, user = str(o, null, "username", "user", "login");
        String previous = null;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                String v = e.getValue().getAsString();
                if (v.matches("[0-9A-Fa-f]{64}")) {
                    hash = v;
                    if (user == null) {
                        user = previous;
                    }
                }
                previous = v;
            }
        }
        String[] known = user == null ? null : users.get(user);
        boolean ok = known != null && hash != null && known[0].equalsIgnoreCase(hash);
        int permissions = ok ? Integer.parseInt(known[1]) : 0;
        c.role = "viewer";
        c.user = ok ? user : null;
        JsonObject ack = new JsonObject();
        ack.addProperty("status", ok);
        ack.addProperty("permissions", permissions);
        c.sendJson(LOGIN_ACK, ack);
        log(c, "LOGIN " + (ok ? "accepted" : "refused"), user + " permissions " + permissions);
    }

    private void fromViewer(Conn c, short type, String text) {
        JsonObject o = text.trim().startsWith("{") ? json(text) : new JsonObject();
        int fepuid = (int) num(o, 0, -1, "fepuid");
        Fepu f = fepus.get(fepuid);
        if (type == FEPU_QUERY) {
            c.sendJson(FEPU_REPORT, fepuReport());
        } else if (type == SUBSCRIBE || type == UNSUBSCRIBE) {
            int streamId = (int) num(o, 1, 1, "streamid");
            if (f == null) {
                return;
            }
            Stream st = f.stream(streamId);
            JsonObject ack = new JsonObject();
            ack.addProperty("streamid", streamId);
            if (type == SUBSCRIBE) {
                st.viewers.add(c);
                c.sendJson(SUBSCRIBE_ACK, ack);
                sendPresets(st, c);
                if (f.conn == null) {
                    return;
                }
                if (!st.started) {
                    st.started = true;
                    f.conn.send(START, new byte[0]);
                } else if (st.info != null && st.paramSet != null) {
                    c.send(INFO, st.info);
                    c.send(PARAM_SET, st.paramSet);
                    f.conn.sendJson(MODIFY, modify(f.id, streamId, null, "keyframe"));
                }
            } else {
                c.sendJson(UNSUBSCRIBE_ACK, ack);
                leave(f, st, c);
            }
        } else if (type == MODIFY) {
            streamModify(c, f, o);
        } else if (type == QUERY_RECORDS) {
            if (f == null || f.conn == null) {
                return;
            }
            List<String> s = strings(o);
            int request = nextRequest++ & 0x7fff;
            queries.put(request, new Query(c, null, 0));
            f.conn.sendJson(QUERY_RECORDS, recordsQuery(f.id, (int) num(o, 1, 1, "streamid"), request,
                    (int) num(o, 4, 0, "cameranumber", "camera", "eventtype"),
                    date(str(o, s.size() > 0 ? s.get(0) : null, "startdatetime", "starttime", "start"), 0),
                    date(str(o, s.size() > 1 ? s.get(1) : null, "enddatetime", "endtime", "end"),
                            System.currentTimeMillis() + 86400000L)));
        } else if (type == DOWNLOAD) {
            List<String> s = strings(o);
            String file = str(o, null, "filename", "fileName");
            for (String v : s) {
                if (file == null && v.endsWith(".mp4")) {
                    file = v;
                }
            }
            if (file == null) {
                file = s.size() >= 2 ? s.get(s.size() - 2) : "";
            }
            if (f == null || f.conn == null) {
                downloadAck(c, 0, 0);
                return;
            }
            Download d = new Download(nextDownload++, c, f);
            downloads.put(d.id, d);
            f.conn.sendJson(DOWNLOAD, downloadRequest(d, (int) num(o, 1, 1, "streamid"), (int) num(o, 2, 1, "segment"),
                    str(o, s.size() > 0 ? s.get(0) : "", "starttime", "startdatetime"),
                    str(o, s.size() > 1 ? s.get(1) : "", "endtime", "enddatetime"), file));
        } else if (type == CANCEL) {
            Download d = downloads.remove((int) num(o, 2, 0, "downloadid"));
            if (d != null && d.fepu.conn != null) {
                d.fepu.conn.sendJson(CANCEL, o);
            }
            if (d != null && d.fepu.download == d) {
                d.fepu.download = null;
            }
            c.send(CANCEL_ACK, new byte[0]);
        } else if (type == PRESET_MODIFY || type == PRESET_DELETE) {
            presets(c, f, o, type == PRESET_DELETE);
        } else if (type == EVENT_LIST) {
            long from = num(o, 2, 0, "starttime", "start"), to = num(o, 3, Long.MAX_VALUE, "endtime", "end");
            StringBuilder lines = new StringBuilder();
            int count = 0;
            for (Event e : events) {
                if (e.fepuid == fepuid && e.time >= from && e.time <= to) {
                    lines.append(String.join("|", e.fields)).append("\r\n");
                    count++;
                }
            }
            byte[] body = lines.toString().getBytes(StandardCharsets.UTF_8);
            c.send(EVENT_LIST_RESPONSE, ByteBuffer.allocate(body.length + 4).putInt(count).put(body).array());
        } else if (type == EVENT_DELETE) {
            long time = num(o, 2, -1, "time", "eventtime", "datetime");
            int before = events.size();
            events.removeIf(e -> e.fepuid == fepuid && e.time == time);
            JsonObject r = new JsonObject();
            r.addProperty("status", events.size() < before);
            r.addProperty("deleted", before - events.size());
            c.sendJson(EVENT_DELETE_RESPONSE, r);
        } else if (type == EVENT_DOWNLOAD) {
            eventDownload(c, f, String.valueOf(num(o, 1, -1, "eventid")));
        } else if (type == GPS_REQUEST || type == GPS_REQUEST_STOP) {
            boolean wanted = anyGpsViewer();
            c.gps = type == GPS_REQUEST;
            if (c.gps) {
                for (Fepu u : fepus.values()) {
                    if (u.gps != null) {
                        c.send(DATA, gpsBinary(u.id, 1, u.gps));
                    }
                }
            }
            if (wanted != anyGpsViewer()) {
                for (Fepu u : fepus.values()) {
                    if (u.conn != null) {
                        u.conn.send(c.gps ? GPS_SEND : GPS_SEND_STOP, new byte[0]);
                    }
                }
            }
        } else if (type == PTZ_START || type == PRESET_GOTO || NAMES.getOrDefault(type, "").matches("STREAM_(LIVE|PLAY|PAUSE|REWIND|GOTO)")) {
            ptz.add(NAMES.get(type) + " " + text);
        }
        // PTZ_START, PTZ_PRESETS_GOTO and the playback commands are accepted: an Android encoder has neither
    }

    private void streamModify(Conn c, Fepu f, JsonObject o) {
        JsonArray list = o.has("videostream") && o.get("videostream").isJsonArray() ? o.getAsJsonArray("videostream") : null;
        if (f == null || f.conn == null || list == null || list.size() == 0 || !list.get(0).isJsonObject()) {
            return;
        }
        JsonObject v = list.get(0).getAsJsonObject();
        List<String> s = strings(v);
        int streamId = (int) num(v, 0, 1, "streamid");
        long camera = num(v, 1, 0, "cameraid", "camera");
        String profile = str(v, s.isEmpty() ? null : s.get(0), "profile");
        JsonObject caps = f.caps == null ? new JsonObject() : json(f.caps);
        boolean cameraOk = camera <= 0, profileOk = profile == null || profile.equals("keyframe");
        for (JsonElement d : array(caps, "devices")) {
            cameraOk |= d.isJsonObject() && num(d.getAsJsonObject(), -1, -1, "number") == camera;
        }
        for (JsonElement pr : array(caps, "profiles")) {
            if (pr.isJsonObject()) {
                String n = String.valueOf(num(pr.getAsJsonObject(), -1, -1, "number"));
                profileOk |= n.equals(profile) || ("Profile " + n).equals(profile)
                        || str(pr.getAsJsonObject(), "", "name").equals(profile);
            }
        }
        if (!cameraOk || !profileOk) {
            log(c, "STREAM_MODIFY refused", "camera " + camera + " profile " + profile);
            return;
        }
        f.conn.sendJson(MODIFY, modify(f.id, streamId, camera > 0 ? (int) camera : null, profile));
        c.send(MODIFY_ACK, ByteBuffer.allocate(4).putInt(streamId).array());
    }

    private void presets(Conn c, Fepu f, JsonObject o, boolean delete) {
        if (f == null) {
            return;
        }
        Stream st = f.stream((int) num(o, 1, 1, "streamid"));
        List<String> s = strings(o);
        long index = num(o, 2, -1, "index", "presetid", "presetId");
        String name = str(o, s.isEmpty() ? null : s.get(s.size() - 1), "newname", "newName", "name");
        JsonObject found = null;
        for (JsonObject p : st.presets) {
            if (p.get("index").getAsLong() == index) {
                found = p;
            }
        }
        if (delete) {
            st.presets.remove(found);
        } else if (found != null) {
            found.addProperty("name", name);
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("index", index > 0 ? (int) index : st.nextPreset);
            p.addProperty("name", name);
            st.nextPreset = Math.max(st.nextPreset, p.get("index").getAsInt()) + 1;
            st.presets.add(p);
        }
        for (Conn v : new LinkedHashSet<>(st.viewers)) {
            sendPresets(st, v);
        }
        if (!st.viewers.contains(c)) {
            sendPresets(st, c);
        }
    }

    private void sendPresets(Stream st, Conn c) {
        JsonArray list = new JsonArray();
        st.presets.forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("presets", list);
        c.sendJson(PRESETS, r);
    }

    private void eventDownload(Conn c, Fepu f, String eventId) {
        Event ev = null;
        for (Event e : events) {
            if (e.fields[0].equals(eventId)) {
                ev = e;
            }
        }
        if (ev == null || (f = fepus.get(ev.fepuid)) == null || f.conn == null) {
            downloadAck(c, 0, 0);
            return;
        }
        // the recording that holds the event is the first file of its camera written at or after the event
        Download d = new Download(nextDownload++, c, f);
        int request = nextRequest++ & 0x7fff;
        queries.put(request, new Query(c, d, ev.time));
        int camera = ev.fields[9].matches("\\d+") ? Integer.parseInt(ev.fields[9]) : 0;
        f.conn.sendJson(QUERY_RECORDS, recordsQuery(f.id, 1, request, camera, ev.time * 1000, ev.time * 1000 + 86400000L));
    }

    private void eventRecordChosen(Query q, byte[] p) throws IOException {
        Download d = q.eventDownload;
        JsonObject list = json(new String(new GZIPInputStream(new ByteArrayInputStream(p, 6, p.length - 6)).readAllBytes(),
                StandardCharsets.UTF_8));
        String file = null, when = null;
        for (JsonElement e : array(list, "list")) {
            String t = str(e.getAsJsonObject(), "", "datetime");
            if (when == null || t.compareTo(when) < 0) {
                when = t;
                file = str(e.getAsJsonObject(), null, "filename");
            }
        }
        if (file == null || d.fepu.conn == null) {
            downloadAck(q.viewer, 0, 0);
            return;
        }
        downloads.put(d.id, d);
        d.fepu.conn.sendJson(DOWNLOAD, downloadRequest(d, 1, 1, isoDate(q.eventTime * 1000),
                isoDate(q.eventTime * 1000 + 10000), file));
    }

    private void downloadAck(Conn viewer, int id, long total) {
        JsonObject ack = new JsonObject();
        ack.addProperty("downloadid", id);
        ack.addProperty("totalsize", total);
        viewer.sendJson(DOWNLOAD_ACK, ack);
    }

    private void finishDownload(Download d) {
        downloads.remove(d.id);
        if (d.fepu.download == d) {
            d.fepu.download = null;
        }
        downloadAck(d.viewer, d.id, 0);
    }

    private void leave(Fepu f, Stream st, Conn c) {
        if (st.viewers.remove(c) && st.viewers.isEmpty() && st.started) {
            st.started = false;
            st.info = null;
            st.paramSet = null;
            if (f.conn != null) {
                f.conn.send(STOP, new byte[0]);
            }
        }
    }

    /** The encoder's link is gone: its streams start again, with new info and parameter sets, on its next link. */
    private static void stopStreams(Fepu f) {
        for (Stream st : f.streams.values()) {
            st.started = false;
            st.info = null;
            st.paramSet = null;
        }
    }

    private void disconnected(Conn c) {
        log(c, "DISCONNECTED", "");
        Fepu f = c.fepu;
        if (f != null && f.conn == c) {
            f.conn = null;
            stopStreams(f);
            if (f.download != null) {
                finishDownload(f.download);
            }
            pushFepuReport();
        }
        if (c.user != null) {
            boolean wanted = anyGpsViewer();
            c.gps = false;
            for (Fepu u : fepus.values()) {
                for (Stream st : u.streams.values()) {
                    leave(u, st, c);
                }
                if (wanted && !anyGpsViewer() && u.conn != null) {
                    u.conn.send(GPS_SEND_STOP, new byte[0]);
                }
            }
            c.user = null;
        }
    }

    private boolean anyGpsViewer() {
        for (Conn v : conns) {
            if (v.gps && v.user != null) {
                return true;
            }
        }
        return false;
    }

    private JsonArray fepuReport() {
        JsonArray list = new JsonArray();
        for (Fepu f : fepus.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", f.id);
            item.addProperty("name", f.name);
            item.addProperty("feputype", f.type);
            item.addProperty("connected", f.conn != null ? 1 : 0);
            item.addProperty("jsoncapabilities", f.caps);
            list.add(item);
        }
        JsonObject group = new JsonObject();
        group.addProperty("groupid", 1);
        group.addProperty("groupname", "Encoders");
        group.add("fepus", list);
        JsonArray groups = new JsonArray();
        groups.add(group);
        return groups;
    }

    private void pushFepuReport() {
        JsonArray report = fepuReport();
        for (Conn v : conns) {
            if (v.user != null) {
                v.sendJson(FEPU_REPORT, report);
            }
        }
    }

    // ---- messages to encoders

    static JsonObject modify(int fepuid, int streamId, Integer camera, String profile) {
        JsonObject v = new JsonObject();
        v.addProperty("streamid", streamId);
        if (camera != null) {
            v.addProperty("cameraid", camera);
        }
        if (profile != null) {
            v.addProperty("profile", profile);
        }
        JsonArray list = new JsonArray();
        list.add(v);
        JsonObject o = new JsonObject();
        o.addProperty("fepuid", fepuid);
        o.add("videostream", list);
        return o;
    }

    static JsonObject recordsQuery(int fepuid, int streamId, int request, int camera, long from, long to) {
        JsonObject o = new JsonObject();
        o.addProperty("fepuid", fepuid);
        o.addProperty("streamid", streamId);
        o.addProperty("requestid", request);
        o.addProperty("cameranumber", camera);
        o.addProperty("startdatetime", isoDate(from));
        o.addProperty("enddatetime", isoDate(to));
        return o;
    }

    static JsonObject downloadRequest(Download d, int streamId, int segment, String start, String end, String file) {
        JsonObject o = new JsonObject();
        o.addProperty("fepuid", d.fepu.id);
        o.addProperty("streamid", streamId);
        o.addProperty("segment", segment);
        o.addProperty("starttime", start);
        o.addProperty("endtime", end);
        o.addProperty("filename", file);
        o.addProperty("clientid", "download-" + d.id);
        return o;
    }

    // ---- helpers

    static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    static boolean numeric(JsonPrimitive p) {
        return p.isNumber() || p.isString() && p.getAsString().matches("-?\\d+");
    }

    /** A number by one of its names, else the index-th number of the object (the app's field names vary). */
    static long num(JsonObject o, int index, long def, String... names) {
        for (String n : names) {
            if (o.has(n) && o.get(n).isJsonPrimitive() && numeric(o.getAsJsonPrimitive(n))) {
                return o.get(n).getAsLong();
            }
        }
        int i = 0;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && numeric(e.getValue().getAsJsonPrimitive()) && i++ == index) {
                return e.getValue().getAsLong();
            }
        }
        return def;
    }

    /** The object's non-numeric strings in order. */
    static List<String> strings(JsonObject o) {
        List<String> s = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()
                    && !numeric(e.getValue().getAsJsonPrimitive())) {
                s.add(e.getValue().getAsString());
            }
        }
        return s;
    }

    static String str(JsonObject o, String def, String... names) {
        for (String n : names) {
            if (o.has(n) && o.get(n).isJsonPrimitive()) {
                return o.get(n).getAsString();
            }
        }
        return def;
    }

    static int u16(byte[] p, int at) {
        return (p[at] & 0xff) << 8 | (p[at + 1] & 0xff);
    }

    /** The encoder parses yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (UTC). */
    static String isoDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** A viewer's date in any ISO-like form, in milliseconds; def when absent or unreadable. */
    static long date(String text, long def) {
        if (text == null || text.isBlank()) {
            return def;
        }
        String t = text.trim();
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return OffsetDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z")).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(t, DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(t.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return Long.parseLong(t);
        } catch (RuntimeException ignored) {
        }
        return def;
    }

    static String sha256(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            tls = SelfSignedCertificate.sslContext("localhost");
        }
        return tls;
    }

    static void log(Object who, String what, String detail) {
        if (detail.length() > 300) {
            detail = detail.substring(0, 300) + "...";
        }
        System.out.println("[stand-in] " + who + " " + what + (detail.isEmpty() ? "" : " " + detail));
    }

    /** --port N (repeatable; default 7978 and 7979), --user name:password[:permissions] (repeatable). */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        List<Integer> ports = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                ports.add(Integer.parseInt(args[i + 1]));
            } else if (args[i].equals("--user")) {
                server.addUser(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (ports.isEmpty()) {
            ports.add(7978);
            ports.add(7979);
        }
        if (server.users.isEmpty()) {
            log("server", "WARNING", "no users given (--user name:password): no viewer can log in");
        }
        for (int port : ports) {
            server.start(port);
        }
        Thread.currentThread().join();
    }
}
