/*
 * Keeps one simulated robot in memory and serves it over loopback HTTP on port 6000 and, through
 * the SNMP agent, on port 161; start() first stops any running instance, and stop() closes both
 * listeners. HTTP connections are each served on their own thread: the request path picks the
 * command, the body is parsed as JSON, and handle() returns JSON, zlib-compressed map or path
 * bytes, or null, which gives a 404. HTTP commands and SNMP requests both run under the Robot
 * monitor. The robot moves only when drive, keep_alive or get_misc arrives, never on a timer.
 */
package com.telvevel.gundam.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cleaning robot, a device: it keeps the robot's state in memory and
 * answers the app's HTTP/JSON commands on 127.0.0.1:6000 (and, through {@link SnmpAgent},
 * its SNMP requests on 127.0.0.1:161), computing every answer from that state and from
 * what the app sent.
 */
public class Robot {

    public static final int HTTP_PORT = 6000;
    public static final int MAP_SIZE = 2048;

    // The room: free cells inside a one-cell wall; everything else is unknown.
    public static final int ROOM_LEFT = 984, ROOM_TOP = 984, ROOM_RIGHT = 1064, ROOM_BOTTOM = 1064;
    public static final int DOCK_X = 1000, DOCK_Y = 1000;
    private static final int STEP = 8;

    // Codes as the app uses them (NativePlayer)
    static final int AI_STANDBY = 3, AI_MOVE_FORWARD = 14, AI_MOVE_BACKWARD = 16, AI_TURN_LEFT = 17,
            AI_TURN_RIGHT = 18, AI_AUTO = 21, AI_FIND_DOCK = 25, AI_WALL_FOLLOW = 26,
            AI_TARGET_ZONE = 102, AI_RESET_MAP = 301;
    static final int PM_AUTO = 3, PM_NORMAL = 5, PM_WALK = 6, PM_STANDBY = 9, PM_ON_CHARGER = 52;
    public static final int WIFI_AP_MODE = 1, WIFI_CLIENT_RESUME_MODE = 3;

    private static Robot sCurrent;

    // State
    public String name = "Living room";
    public String model = "M900";
    public String mac = "00:11:22:33:44:55";
    public String firmware = "1.0.3";
    public int status = AI_STANDBY;
    public int power = PM_STANDBY;
    public int battery = 80;
    public int error = 0;
    public int warning = 0;
    public double x = 1024, y = 1024, a = 0;
    public final Map<Integer, byte[]> layers = new HashMap<>();
    public final List<Short> path = new ArrayList<>();
    public long clockOffsetMillis = 0;
    public int minuteswest = 0, dsttime = 0;
    public int volume = 32, language = 4100;
    public final JSONObject[] schedules = new JSONObject[12];
    public final Map<String, String> wifiProfile = new HashMap<>();
    public int wifiMode = WIFI_AP_MODE;
    public String loggedInMac;
    /** The password the robot takes at login. */
    public String password = "42195";
    public int keepAlives = 0;
    public int[] jobMaps = new int[0];
    /** The last map window asked for: index, x, y, width, height. */
    public int[] lastMapRequest;
    /** A stuck robot takes no drive command. */
    public boolean stuck = false;
    private int sweepDirection = 1;

    private ServerSocket mServer;
    private Thread mAccept;
    private SnmpAgent mSnmp;

    public static synchronized Robot current() {
        return sCurrent;
    }

    /** Starts a robot in its first state, answering HTTP and SNMP. */
    public static synchronized Robot start() throws IOException {
        stop();
        sCurrent = new Robot();
        sCurrent.listen();
        return sCurrent;
    }

    /** The robot goes off: it answers nothing. */
    public static synchronized void stop() {
        if (sCurrent != null) {
            sCurrent.close();
            sCurrent = null;
        }
    }

    private Robot() {
        layers.put(0, room());
        for (int i = 0; i < schedules.length; i++) {
            schedules[i] = schedule(i);
        }
    }

    private void listen() throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT));
        mAccept = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "robot-http");
        mAccept.setDaemon(true);
        mAccept.start();
        mSnmp = new SnmpAgent(this);
    }

    private void close() {
        try {
            mServer.close();
            mAccept.join(); // the port is free once the accepting thread is out
        } catch (IOException | InterruptedException e) {
            // already closed
        }
        mSnmp.close();
    }

    /** The robot's SNMP agent stops answering; HTTP goes on. */
    public void stopSnmp() {
        mSnmp.close();
    }

    private static byte[] room() {
        byte[] map = new byte[MAP_SIZE * MAP_SIZE];
        for (int row = ROOM_TOP; row <= ROOM_BOTTOM; row++) {
            for (int col = ROOM_LEFT; col <= ROOM_RIGHT; col++) {
                boolean wall = row == ROOM_TOP || row == ROOM_BOTTOM || col == ROOM_LEFT || col == ROOM_RIGHT;
                map[row * MAP_SIZE + col] = wall ? (byte) 0x01 : (byte) 0xFF;
            }
        }
        return map;
    }

    private JSONObject schedule(int index) {
        try {
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            JSONObject time = new JSONObject().put("year", now.get(Calendar.YEAR))
                    .put("month", now.get(Calendar.MONTH) + 1).put("day", now.get(Calendar.DAY_OF_MONTH))
                    .put("hour", 9).put("min", 0).put("sec", 0);
            return new JSONObject().put("uuid", new JSONArray().put(index))
                    .put("type", index < 7 ? 604800 : 0).put("enable", false).put("time", time)
                    .put("time_zone", new JSONObject().put("minuteswest", minuteswest).put("dsttime", dsttime));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            int length = 0;
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            byte[] answer = null;
            if (parts.length >= 2 && parts[1].startsWith("/")) {
                String command = parts[1].substring(1);
                String text = new String(body, StandardCharsets.UTF_8);
                answer = handle(command, new JSONObject(text.isEmpty() ? "{}" : text));
            }
            OutputStream out = s.getOutputStream();
            String head = answer == null
                    ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    : "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                            + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (answer != null) {
                out.write(answer);
            }
            out.flush();
        } catch (IOException | JSONException | RuntimeException e) {
            // the connection is dropped, as by the device
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("US-ASCII");
    }

    /** The robot's answer to one command, or null for an unknown command. */
    synchronized byte[] handle(String command, JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        switch (command) {
            case "login":
                if (!password.equals(request.getJSONObject("login").optString("password"))) {
                    return null;
                }
                loggedInMac = request.getJSONObject("login").optString("mac", null);
                break;
            case "logout":
                loggedInMac = null;
                break;
            case "drive":
                JSONObject drive = request.getJSONObject("drive");
                drive(drive.getInt("action"), drive.getInt("power"));
                break;
            case "keep_alive":
                keepAlives++;
                move();
                break;
            case "get_status":
                answer.put("status", status).put("power", power);
                break;
            case "get_power":
                answer.put("power", battery);
                break;
            case "get_misc":
                step();
                answer.put("status", new JSONObject().put("status", status).put("power", power)
                        .put("error", error).put("warning", warning));
                answer.put("power", battery).put("position", position());
                break;
            case "get_position":
                answer.put("position", position());
                break;
            case "get_name":
                answer.put("name", name);
                break;
            case "set_name":
                name = request.getString("name");
                break;
            case "get_info":
                answer.put("info", new JSONObject().put("mode", model).put("fw_version", firmware));
                break;
            case "get_audio":
                answer.put("audio", new JSONObject().put("volume", volume).put("language", language));
                break;
            case "set_audio":
                JSONObject audio = request.getJSONObject("audio");
                volume = Math.max(0, Math.min(63, audio.getInt("volume")));
                language = audio.getInt("language");
                break;
            case "get_time":
                answer = time();
                break;
            case "set_time":
                setTime(request);
                break;
            case "get_schedule":
                for (int i = 0; i < schedules.length; i++) {
                    answer.put("schedule_" + i, schedules[i]);
                }
                break;
            case "set_schedule":
                for (int i = 0; i < schedules.length; i++) {
                    if (request.has("schedule_" + i)) {
                        schedules[i] = request.getJSONObject("schedule_" + i);
                    }
                }
                break;
            case "get_map":
                return getMap(request.getJSONObject("get_map"));
            case "set_map":
                setMap(request.getJSONObject("set_map"));
                break;
            case "set_job":
                JSONObject job = request.getJSONObject("set_job");
                JSONArray maps = job.getJSONArray("map");
                jobMaps = new int[maps.length()];
                for (int i = 0; i < maps.length(); i++) {
                    jobMaps[i] = maps.getInt(i);
                }
                startJob(job.getInt("cmd"), job.getInt("power"));
                break;
            case "reset_map":
                layers.put(0, new byte[MAP_SIZE * MAP_SIZE]);
                path.clear();
                status = AI_RESET_MAP;
                break;
            case "reset_error":
                error = 0;
                break;
            case "reset_warning":
                warning &= ~(1 << (request.getJSONObject("reset_warning").getInt("id") - 400));
                break;
            case "get_path":
                return zlib(pathBytes());
            default:
                return null;
        }
        answer.put("result", 0);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject position() throws JSONException {
        return new JSONObject().put("x", x).put("y", y).put("a", a);
    }

    // ---------------------------------------------------------------- motion

    private void drive(int action, int mode) {
        if (stuck) {
            return;
        }
        if (action == AI_AUTO || action == AI_WALL_FOLLOW) {
            startJob(action, mode);
            return;
        }
        status = action;
        power = action == AI_FIND_DOCK ? PM_WALK : mode;
        move();
    }

    private void startJob(int command, int mode) {
        status = command;
        power = mode;
        if (isEmpty(layers.get(0))) {
            layers.put(0, room()); // the robot explores its room again
        }
    }

    private static boolean isEmpty(byte[] map) {
        for (byte b : map) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isCleaning() {
        return (status == AI_AUTO || status == AI_WALL_FOLLOW || status == AI_TARGET_ZONE)
                && power >= PM_AUTO && power <= PM_NORMAL;
    }

    /** A manual drive command moves or turns the robot one step. */
    private void move() {
        switch (status) {
            case AI_MOVE_FORWARD:
                goTo(x + STEP * Math.cos(a), y + STEP * Math.sin(a));
                break;
            case AI_MOVE_BACKWARD:
                goTo(x - STEP * Math.cos(a), y - STEP * Math.sin(a));
                break;
            case AI_TURN_LEFT:
                a += Math.PI / 8;
                break;
            case AI_TURN_RIGHT:
                a -= Math.PI / 8;
                break;
            default:
                break;
        }
    }

    /** One status poll's worth of time: a cleaning robot sweeps on, a docking robot heads home. */
    private void step() {
        if (isCleaning()) {
            double next = x + sweepDirection * STEP;
            if (next <= ROOM_LEFT || next >= ROOM_RIGHT) {
                sweepDirection = -sweepDirection;
                double down = y + STEP >= ROOM_BOTTOM ? ROOM_TOP + STEP : y + STEP;
                goTo(x, down);
            } else {
                goTo(next, y);
            }
            a = sweepDirection > 0 ? 0 : Math.PI;
            path.add((short) x);
            path.add((short) y);
        } else if (status == AI_FIND_DOCK) {
            double dx = DOCK_X - x, dy = DOCK_Y - y, d = Math.hypot(dx, dy);
            if (d <= STEP) {
                goTo(DOCK_X, DOCK_Y);
                status = AI_STANDBY;
                power = PM_ON_CHARGER;
            } else {
                goTo(x + STEP * dx / d, y + STEP * dy / d);
            }
        }
    }

    private void goTo(double toX, double toY) {
        x = Math.max(ROOM_LEFT + 1, Math.min(ROOM_RIGHT - 1, toX));
        y = Math.max(ROOM_TOP + 1, Math.min(ROOM_BOTTOM - 1, toY));
    }

    // ---------------------------------------------------------------- clock

    private JSONObject time() throws JSONException {
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        local.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis - minuteswest * 60000L);
        JSONObject time = new JSONObject().put("year", local.get(Calendar.YEAR))
                .put("month", local.get(Calendar.MONTH) + 1).put("day", local.get(Calendar.DAY_OF_MONTH))
                .put("hour", local.get(Calendar.HOUR_OF_DAY)).put("min", local.get(Calendar.MINUTE))
                .put("sec", local.get(Calendar.SECOND));
        return new JSONObject().put("time", time)
                .put("time_zone", new JSONObject().put("minuteswest", minuteswest).put("dsttime", dsttime));
    }

    private void setTime(JSONObject request) throws JSONException {
        JSONObject time = request.getJSONObject("time");
        JSONObject zone = request.getJSONObject("time_zone");
        minuteswest = zone.getInt("minuteswest");
        dsttime = zone.getInt("dsttime");
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        local.clear();
        local.set(time.getInt("year"), time.getInt("month") - 1, time.getInt("day"),
                time.getInt("hour"), time.getInt("min"), time.getInt("sec"));
        clockOffsetMillis = local.getTimeInMillis() + minuteswest * 60000L - System.currentTimeMillis();
    }

    /** The robot's clock, in milliseconds since the epoch. */
    public synchronized long clock() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    // ---------------------------------------------------------------- maps

    private byte[] getMap(JSONObject request) throws JSONException {
        byte[] layer = layers.get(request.getInt("index"));
        int left = request.getInt("x"), top = request.getInt("y");
        int width = request.getInt("width"), height = request.getInt("height");
        lastMapRequest = new int[] {request.getInt("index"), left, top, width, height};
        byte[] window = new byte[width * height];
        if (layer != null) {
            for (int row = 0; row < height; row++) {
                System.arraycopy(layer, (top + row) * MAP_SIZE + left, window, row * width, width);
            }
        }
        return zlib(window);
    }

    private void setMap(JSONObject request) throws JSONException {
        byte[] window = inflate(Base64.getMimeDecoder().decode(request.getString("map")));
        int left = request.getInt("x"), top = request.getInt("y");
        int width = request.getInt("width"), height = request.getInt("height");
        byte[] layer = new byte[MAP_SIZE * MAP_SIZE];
        for (int row = 0; row < height; row++) {
            System.arraycopy(window, row * width, layer, (top + row) * MAP_SIZE + left, width);
        }
        layers.put(request.getInt("index"), layer);
    }

    private byte[] pathBytes() {
        byte[] bytes = new byte[path.size() * 2];
        for (int i = 0; i < path.size(); i++) {
            bytes[2 * i] = (byte) path.get(i).shortValue();
            bytes[2 * i + 1] = (byte) (path.get(i) >> 8);
        }
        return bytes;
    }

    static byte[] zlib(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- Wi-Fi

    /** The command NativePlayer.setUiCmd hands on: the robot's Wi-Fi mode. */
    public synchronized int setUiCmd(int command) {
        if (command < WIFI_AP_MODE || command > WIFI_CLIENT_RESUME_MODE) {
            return -1;
        }
        wifiMode = command;
        return 0;
    }

    /** The robot's SSID as the app's SNMP SET carries it: hex characters, two per byte. */
    static String decodeSsid(String hex) {
        if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
