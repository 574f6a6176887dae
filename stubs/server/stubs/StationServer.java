/*
 * STAND-IN, NOT PART OF THE APP. A small local replacement for the internet radio servers the
 * stations talk to (live streams with ICY metadata, a SHOUTcast-style status page, plain audio
 * files), which cannot be reached here. It listens on 127.0.0.1 only and contacts nothing.
 * Built on the JDK alone, on java.net sockets rather than com.sun.net.httpserver: that server
 * rewrites header names (icy-name becomes Icy-name), and the JDK's HttpURLConnection, which the app
 * uses under Robolectric, looks them up by exact case, so a stream's ICY headers would be lost.
 * See README.md, "Stand-in server".
 */
package stubs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the stations' servers, all on one localhost port:
 * <ul>
 * <li><code>GET /stream</code>: a live MP3 stream (silent frames, 128 kbit/s, sent at that rate).
 * Answers <code>icy-name</code>, <code>icy-genre</code>, <code>icy-br</code>, and, when the
 * request has <code>Icy-MetaData: 1</code>, <code>icy-metaint: 8192</code> with a metadata block
 * after every 8192 audio bytes: <code>StreamTitle='Artist - Title';</code> of the track playing now
 * (first block, then whenever it changes; a zero length byte otherwise).</li>
 * <li><code>GET /7.html</code>: the stream's status as SHOUTcast writes it, text/html,
 * <code>&lt;body&gt;CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE&lt;/body&gt;</code>: streams
 * open now, 1 (a source is on air), the most open at once since start, MAX_LISTENERS, distinct
 * client addresses among the open streams, kbit/s sent, title playing now.</li>
 * <li><code>GET /audio/...</code>: audio files built at start (two tagged MP3s, one WAV) with their
 * content types and byte ranges (<code>Range: bytes=a-b</code>, 206 / 416), and one path that
 * answers text/html for the refusal path.</li>
 * </ul>
 * Tests: <code>StationServer server = StationServer.start(0);</code> (a free port),
 * <code>server.url("/stream")</code>, then <code>server.stop()</code>.
 */
public final class StationServer {
	/** The one place the port is set: station data (http://localhost:8765/...) and the README use it. */
	public static final int PORT = 8765;
	/** The address listened on; nothing but this machine can connect. */
	public static final String HOST = "127.0.0.1";
	public static final String STATION_NAME = "Stand-in Radio";
	public static final int BITRATE = 128;
	public static final int METAINT = 8192;
	public static final int MAX_LISTENERS = 32;

	/** What the stream "plays", in turn from the start: artist, title, seconds. */
	private static final Object[][] PLAYLIST = {
		{ "Stand-in Band", "First Light", 180 },
		{ "Stand-in Band", "Second Wind", 240 },
		{ "The Placeholders", "Loopback", 200 },
	};

	/** One MPEG-1 Layer III frame: 128 kbit/s, 48 kHz, mono, no CRC; all-zero side info = silence. */
	private static final byte[] SILENT_FRAME = new byte[384];
	static {
		SILENT_FRAME[0] = (byte) 0xFF;
		SILENT_FRAME[1] = (byte) 0xFB;
		SILENT_FRAME[2] = (byte) 0x94;
		SILENT_FRAME[3] = (byte) 0xC0;
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final ServerSocket serverSocket;
	private final long startNanos = System.nanoTime();
	private final Map<String, String> types = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final Set<Socket> streams = new HashSet<Socket>();
	private int peak = 0;
	private volatile boolean running = true;

	private StationServer(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
		addFile("/audio/first-light.mp3", "audio/mpeg", mp3("First Light", "Stand-in Band", "Local Sessions", "2013", 2));
		addFile("/audio/second-wind.mp3", "audio/mpeg", mp3("Second Wind", "Stand-in Band", "Local Sessions", "2014", 3));
		addFile("/audio/chime.wav", "audio/x-wav", wav(440, 1));
		addFile("/audio/blocked.mp3", "text/html; charset=utf-8", ("<html><head><title>Sign in</title></head>"
				+ "<body><p>Sign in to this network to continue.</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Starts a server on 127.0.0.1.
	 *
	 * @param port PORT for the stations' data, 0 for any free port (tests).
	 */
	public static StationServer start(int port) throws IOException {
		final StationServer server = new StationServer(port);
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				server.acceptLoop();
			}
		}, "stand-in-server");
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	/** Closes the port and every open connection (streams end at once). */
	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket socket : open) {
			closeQuietly(socket);
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** For example <code>url("/stream")</code> gives "http://localhost:PORT/stream". */
	public String url(String path) {
		return "http://localhost:" + getPort() + path;
	}

	/** "Artist - Title" of the track the stream plays now. */
	public String nowPlaying() {
		int total = 0;
		for (Object[] track : PLAYLIST) {
			total += (Integer) track[2];
		}
		long second = ((System.nanoTime() - startNanos) / 1000000000L) % total;
		for (Object[] track : PLAYLIST) {
			second -= (Integer) track[2];
			if (second < 0) {
				return track[0] + " - " + track[1];
			}
		}
		return PLAYLIST[0][0] + " - " + PLAYLIST[0][1];
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				open.add(socket);
				Thread worker = new Thread(new Runnable() {
					public void run() {
						try {
							serve(socket);
						} catch (IOException e) {
							// the client went away
						} finally {
							closeQuietly(socket);
							open.remove(socket);
						}
					}
				}, "stand-in-connection");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// closed by stop(), or one failed accept
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		socket.setSoTimeout(10000);
		InputStream in = socket.getInputStream();
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		String head = readHead(in);
		if (head == null) {
			return;
		}
		String[] lines = head.split("\r\n");
		String[] request = lines[0].split(" ");
		Map<String, String> headers = new HashMap<String, String>();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
			}
		}
		if (request.length < 3) {
			respond(out, "400 Bad Request", "text/plain", null, "Bad request\n".getBytes(StandardCharsets.US_ASCII), true);
			return;
		}
		String method = request[0];
		boolean body = !"HEAD".equals(method);
		String path = request[1];
		if (path.indexOf('?') >= 0) {
			path = path.substring(0, path.indexOf('?'));
		}
		if (!"GET".equals(method) && !"HEAD".equals(method)) {
			Map<String, String> allow = new LinkedHashMap<String, String>();
			allow.put("Allow", "GET, HEAD");
			respond(out, "405 Method Not Allowed", "text/plain", allow, "Method not allowed\n".getBytes(StandardCharsets.US_ASCII), body);
		} else if ("/stream".equals(path)) {
			stream(socket, in, out, "1".equals(headers.get("icy-metadata")), body);
		} else if ("/7.html".equals(path)) {
			respond(out, "200 OK", "text/html", null, status().getBytes(StandardCharsets.UTF_8), body);
		} else if (files.containsKey(path)) {
			file(out, path, headers.get("range"), body);
		} else {
			respond(out, "404 Not Found", "text/plain", null, "Not found\n".getBytes(StandardCharsets.US_ASCII), body);
		}
	}

	/** The status page as SHOUTcast's 7.html: CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE. */
	private String status() {
		int current;
		int unique;
		int peakNow;
		synchronized (this) {
			current = streams.size();
			Set<InetAddress> addresses = new HashSet<InetAddress>();
			for (Socket socket : streams) {
				addresses.add(socket.getInetAddress());
			}
			unique = addresses.size();
			peakNow = peak;
		}
		// STATUS is written as 1 whatever the state, even with no stream open, while a real status
		// page of this format reports 0 when no source feeds the server.
		return "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + current + ",1," + peakNow + ","
				+ MAX_LISTENERS + "," + unique + "," + BITRATE + "," + nowPlaying() + "</body></html>";
	}

	private void file(OutputStream out, String path, String range, boolean body) throws IOException {
		byte[] data = files.get(path);
		String type = types.get(path);
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("Accept-Ranges", "bytes");
		Matcher m = range != null ? RANGE.matcher(range.trim()) : null;
		// A Range with several parts, such as bytes=0-9,20-29, does not match RANGE and gets the
		// whole file as 200, where a full HTTP server may answer a multipart 206; HTTP lets a
		// server ignore Range.
		if (m == null || !m.matches() || (m.group(1).length() == 0 && m.group(2).length() == 0)) {
			respond(out, "200 OK", type, extra, data, body);
			return;
		}
		long first;
		long last;
		if (m.group(1).length() == 0) {
			// bytes=-n: the last n bytes
			first = Math.max(0, data.length - Long.parseLong(m.group(2)));
			last = data.length - 1;
		} else {
			first = Long.parseLong(m.group(1));
			last = m.group(2).length() == 0 ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		}
		if (first >= data.length || first > last) {
			extra.put("Content-Range", "bytes */" + data.length);
			respond(out, "416 Range Not Satisfiable", "text/plain", extra, new byte[0], body);
			return;
		}
		extra.put("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
		byte[] part = new byte[(int) (last - first + 1)];
		System.arraycopy(data, (int) first, part, 0, part.length);
		respond(out, "206 Partial Content", type, extra, part, body);
	}

	/**
	 * Sends silent MP3 frames at BITRATE until the client closes or the server stops; with
	 * metadata, a block follows every METAINT audio bytes.
	 */
	private void stream(Socket socket, InputStream in, OutputStream out, boolean metadata, boolean body) throws IOException {
		synchronized (this) {
			if (streams.size() >= MAX_LISTENERS) {
				respond(out, "503 Service Unavailable", "text/plain", null, "Server full\n".getBytes(StandardCharsets.US_ASCII), body);
				return;
			}
			streams.add(socket);
			peak = Math.max(peak, streams.size());
		}
		try {
			// The status line is always HTTP/1.0 200 OK; older ICY servers answer with an ICY 200
			// OK status line instead, which this code never sends.
			StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\n");
			head.append("Content-Type: audio/mpeg\r\n");
			head.append("icy-name: ").append(STATION_NAME).append("\r\n");
			head.append("icy-genre: Various\r\n");
			head.append("icy-br: ").append(BITRATE).append("\r\n");
			if (metadata) {
				head.append("icy-metaint: ").append(METAINT).append("\r\n");
			}
			head.append("Cache-Control: no-cache\r\nConnection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			if (!body) {
				return;
			}
			// METAINT bytes last METAINT / (BITRATE * 125) seconds: 512 ms.
			socket.setSoTimeout(METAINT * 8 / BITRATE);
			byte[] chunk = new byte[METAINT];
			int frameOffset = 0;
			String sent = null;
			while (running) {
				for (int i = 0; i < chunk.length; i++) {
					chunk[i] = SILENT_FRAME[frameOffset];
					frameOffset = (frameOffset + 1) % SILENT_FRAME.length;
				}
				out.write(chunk);
				if (metadata) {
					String title = nowPlaying();
					if (title.equals(sent)) {
						out.write(0);
					} else {
						out.write(metadataBlock(title));
						sent = title;
					}
				}
				out.flush();
				// Wait out the chunk's play time; a client that closes ends the wait (and the stream).
				try {
					if (in.read() == -1) {
						return;
					}
				} catch (SocketTimeoutException e) {
					// time for the next chunk
				}
			}
		} finally {
			synchronized (this) {
				streams.remove(socket);
			}
		}
	}

	/** A length byte (size / 16), then "StreamTitle='...';" padded with zeros to that size. */
	private static byte[] metadataBlock(String title) {
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int blocks = Math.min(255, (text.length + 15) / 16);
		byte[] block = new byte[1 + blocks * 16];
		block[0] = (byte) blocks;
		System.arraycopy(text, 0, block, 1, Math.min(text.length, blocks * 16));
		return block;
	}

	private static void respond(OutputStream out, String status, String type, Map<String, String> extra, byte[] data,
			boolean body) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		head.append("Server: stand-in\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		head.append("Content-Length: ").append(data.length).append("\r\n");
		if (extra != null) {
			for (Map.Entry<String, String> header : extra.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
		if (body) {
			out.write(data);
		}
		out.flush();
	}

	/** Reads the request up to its blank line (at most 16 KB); null if the client sent none. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int last4 = 0;
		for (int b; (b = in.read()) != -1; ) {
			head.write(b);
			last4 = (last4 << 8) | b;
			if (last4 == 0x0D0A0D0A) {
				return head.toString("ISO-8859-1");
			}
			if (head.size() > 16384) {
				return null;
			}
		}
		return null;
	}

	private void addFile(String path, String type, byte[] data) {
		types.put(path, type);
		files.put(path, data);
	}

	/** An MP3: ID3v2.3 tag (title, artist, album, year), silent frames, ID3v1 tag. */
	private static byte[] mp3(String title, String artist, String album, String year, int seconds) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		id3Frame(frames, "TIT2", title);
		id3Frame(frames, "TPE1", artist);
		id3Frame(frames, "TALB", album);
		id3Frame(frames, "TYER", year);
		int size = frames.size();
		ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
		mp3.write('I');
		mp3.write('D');
		mp3.write('3');
		mp3.write(3);
		mp3.write(0);
		mp3.write(0);
		// syncsafe size: 7 bits a byte
		mp3.write((size >> 21) & 0x7F);
		mp3.write((size >> 14) & 0x7F);
		mp3.write((size >> 7) & 0x7F);
		mp3.write(size & 0x7F);
		mp3.write(frames.toByteArray(), 0, size);
		// a frame holds 1152 samples at 48 kHz: 24 ms
		for (int i = 0; i < seconds * 1000 / 24; i++) {
			mp3.write(SILENT_FRAME, 0, SILENT_FRAME.length);
		}
		byte[] v1 = new byte[128];
		put(v1, 0, "TAG", 3);
		put(v1, 3, title, 30);
		put(v1, 33, artist, 30);
		put(v1, 63, album, 30);
		put(v1, 93, year, 4);
		v1[127] = (byte) 255;
		mp3.write(v1, 0, v1.length);
		return mp3.toByteArray();
	}

	private static void id3Frame(ByteArrayOutputStream out, String id, String text) {
		byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
		int size = value.length + 1;
		out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
		out.write(size >> 24);
		out.write(size >> 16);
		out.write(size >> 8);
		out.write(size);
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(value, 0, value.length);
	}

	private static void put(byte[] to, int at, String text, int max) {
		byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(value, 0, to, at, Math.min(max, value.length));
	}

	/** A WAV: 8 kHz, 16 bit, mono sine tone. */
	private static byte[] wav(int hertz, int seconds) {
		int samples = 8000 * seconds;
		byte[] wav = new byte[44 + samples * 2];
		put(wav, 0, "RIFF", 4);
		le(wav, 4, wav.length - 8, 4);
		put(wav, 8, "WAVEfmt ", 8);
		le(wav, 16, 16, 4);
		le(wav, 20, 1, 2);
		le(wav, 22, 1, 2);
		le(wav, 24, 8000, 4);
		le(wav, 28, 16000, 4);
		le(wav, 32, 2, 2);
		le(wav, 34, 16, 2);
		put(wav, 36, "data", 4);
		le(wav, 40, samples * 2, 4);
		for (int i = 0; i < samples; i++) {
			le(wav, 44 + i * 2, (int) (8000 * Math.sin(2 * Math.PI * hertz * i / 8000)), 2);
		}
		return wav;
	}

	private static void le(byte[] to, int at, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			to[at + i] = (byte) (value >> (8 * i));
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Runs the stand-in on PORT until the process ends (Ctrl-C). */
	public static void main(String[] args) throws Exception {
		StationServer server = start(PORT);
		System.out.println("Stand-in station server on " + server.url("/"));
		System.out.println("  " + server.url("/stream") + "  (live, ICY metadata)");
		System.out.println("  " + server.url("/7.html") + "  (stream status)");
		for (String path : new java.util.TreeSet<String>(server.files.keySet())) {
			System.out.println("  " + server.url(path) + "  (" + server.types.get(path) + ")");
		}
		new CountDownLatch(1).await();
	}
}
