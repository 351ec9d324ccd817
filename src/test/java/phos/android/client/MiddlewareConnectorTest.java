/*
 * Tests MiddlewareConnector against small peers on loopback ports. peer() serves each accepted
 * connection on its own thread with a Talk lambda. echo decodes a request in the client's request
 * layout and writes back the scalars, structures and tables it read in the reply layout, so a test
 * can check that values survive the round trip. The other tests give their own lambdas that play
 * the version check, file transfer and update protocols, and one test checks the spreadsheet text
 * the connector writes under ./webapps.
 */
package phos.android.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The middleware client against a small peer on loopback that speaks its packet formats. */
public class MiddlewareConnectorTest {

	/**
	 * Gives each test a fresh folder that is deleted after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One connection's dialogue; whatever it throws only ends that connection, because peer drops
	 * the exception.
	 */
	private interface Talk {
		void run(DataInputStream in, DataOutputStream out) throws Exception;
	}

	// The peer: one thread a connection, each served by talk.
	private static int peer(Talk talk) throws IOException {
		// Port 0 lets the system pick a free port, which peer returns; only loopback clients can
		// reach it.
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					new Thread(() -> {
						// Try-with-resources closes the socket whether talk returns or throws.
						try (Socket c = s) {
							talk.run(new DataInputStream(new BufferedInputStream(c.getInputStream())), new DataOutputStream(c.getOutputStream()));
						} catch (Exception e) {
						}
					}).start();
				} catch (IOException e) {
					// The accept loop ends only when accept fails.
					return;
				}
			}
		});
		// As a daemon, the thread blocked in accept does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	/**
	 * Reads bytes up to a zero terminator, which it consumes, or up to end of stream, where read
	 * gives -1; bytes are decoded with the platform charset.
	 */
	private static String str(DataInputStream q) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = q.read()) > 0;) {
			b.write(c);
		}
		return b.toString();
	}

	/**
	 * Writes the zero-terminated form that str reads back.
	 */
	private static void put(ByteArrayOutputStream o, String s) {
		o.writeBytes(s.getBytes());
		o.write(0);
	}

	private static byte[] bytes(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	// A 4-byte little-endian length, then the bytes.
	private static void lint(DataOutputStream out, String s) throws IOException {
		// writeInt is big-endian, so the bytes are reversed first: a length of 3 goes out as 03 00
		// 00 00.
		out.writeInt(Integer.reverseBytes(s.length()));
		out.writeBytes(s);
	}

	// Reads requests (sendParam's format) until BYE and answers what it read in analyzeBody's format.
	// Function ERR gets error 0x10; a body whose fields end before the size in the header gets 10.
	private static void echo(DataInputStream in, DataOutputStream out) throws Exception {
		byte[] h = new byte[4];
		while (true) {
			in.readFully(h);
			// h[0] and h[1] hold the packet size, low byte first; a third byte of 2 marks the
			// closing packet, which ends the dialogue.
			if (h[2] == 2) {
				return;
			}
			// The size counts the header. A size of zero means three more size bytes follow and
			// the header is 7 bytes: for example, 70000 is 0x011170, sent as 70 11 01.
			int size = (h[0] & 0xff) | (h[1] & 0xff) << 8, head = 4;
			if (size == 0) {
				size = in.read() | in.read() << 8 | in.read() << 16;
				head = 7;
			}
			DataInputStream q = new DataInputStream(new ByteArrayInputStream(bytes(in, size - head)));
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// The first two strings are skipped; the third names the function.
			str(q);
			str(q);
			String fn = str(q);
			// The scalar count is one byte, followed by name/value pairs that are copied
			// unchanged.
			int n = q.read();
			o.write(n);
			for (int i = 0; i < 2 * n; i++) {
				put(o, str(q));
			}
			// Each structure is a name, a field count and that many name/value pairs.
			o.write(n = q.read());
			for (int i = 0; i < n; i++) {
				put(o, str(q));
				int f = q.read();
				o.write(f);
				for (int k = 0; k < 2 * f; k++) {
					put(o, str(q));
				}
			}
			o.write(n = q.read());
			for (int i = 0; i < n; i++) {
				put(o, str(q));
				// A row count byte of 0xff escapes to a two-byte little-endian count. The reply
				// always uses two bytes: 33000 is 0x80E8, written as E8 80.
				int rows = q.read();
				if (rows == 0xff) {
					rows = q.read() | q.read() << 8;
				}
				o.write(rows);
				o.write(rows >> 8);
				for (int j = 0; j < rows; j++) {
					int c = q.read();
					o.write(c);
					for (int k = 0; k < c; k++) {
						String name = str(q);
						// The reply carries column names only with the first row; later rows carry
						// only values.
						if (j == 0) {
							put(o, name);
						}
						put(o, str(q));
					}
				}
			}
			// ERR yields 0x10. Bytes left unread in the body yield 10, because the fields ended
			// before the header's size.
			int code = fn.equals("ERR") ? 0x10 : q.available() > 0 ? 10 : 0;
			// Byte 1 is 51 on success and 52 on error. Only a success carries the 4-byte
			// little-endian size, which includes the 8 header bytes, followed by the body.
			out.write(new byte[] {(byte) code, (byte) (code == 0 ? 51 : 52), 0, 0});
			if (code == 0) {
				out.writeInt(Integer.reverseBytes(o.size() + 8));
				o.writeTo(out);
			}
			out.flush();
		}
	}

	private static MiddlewareConnector connector(int port) {
		MiddlewareConnector mc = new MiddlewareConnector();
		mc.setMiddlewareInfo("127.0.0.1", port);
		mc.setSAPInfo("127.0.0.1", "100", "00");
		return mc;
	}

	/**
	 * The empty BLANK value is expected back as a single space, as assertEchoed checks.
	 */
	private static ParameterList request() {
		ParameterList p = new ParameterList();
		p.addInputParameter("ID", "10001");
		p.addInputParameter("BLANK", "");
		Structure s = new Structure("RETURN");
		s.addParameter("TYPE", "S");
		s.addParameter("MESSAGE", "OK");
		p.addStructure(s);
		Table t = new Table("LIST");
		for (int i = 0; i < 33000; i++) { // past 32767: the reply's row count has its high bit set
			t.appendRow();
			t.setColumn("N", String.valueOf(i));
			t.setColumn("V", "v" + i);
		}
		p.addTable(t);
		return p;
	}

	private static void assertEchoed(ParameterList res) {
		assertEquals("10001", res.getValue("ID"));
		assertEquals(" ", res.getValue("BLANK"));
		assertEquals("OK", res.getStructure("RETURN").getValue("MESSAGE"));
		Table t = res.getTable("LIST");
		assertEquals(33000, t.getNumRow());
		assertEquals("v32999", t.getRow(32999).getValue("V"));
	}

	@Test
	public void executeSendsScalarsAStructureAndABigTableAndReadsTheReply() throws Exception {
		MiddlewareConnector mc = connector(peer(MiddlewareConnectorTest::echo));
		// Error code 0x10 from the peer must reach the caller as an exception that carries this
		// message.
		assertEchoed(mc.execute(ICode.CREQ_ALL, "ECHO", request(), "10001"));
		try {
			mc.execute(ICode.CREQ_ALL, "ERR", request(), "10001");
			fail();
		} catch (Exception e) {
			assertEquals("데이타가 존재하지 않습니다.", e.getMessage());
		}
	}

	@Test
	public void pooledExecuteGivesTheSameResultOnOneConnection() throws Exception {
		MiddlewareConnector mc = connector(peer(MiddlewareConnectorTest::echo));
		// With one pooled connection, every execute shares a socket, which works only because echo
		// keeps reading requests until the closing packet.
		mc.setConnectionCount(1);
		mc.setPooling(true);
		ParameterList p = request();
		p.addInputParameter("LONG", "x".repeat(70000)); // over 65535 bytes: the 7-byte header
		for (int i = 0; i < 2; i++) {
			ParameterList res = mc.execute(ICode.CREQ_ALL, "ECHO", p, "10001");
			assertEchoed(res);
			assertEquals(70000, res.getValue("LONG").length());
		}
		int held = PhosConnector.getInstance().getStreamNo(); // the only slot, given back while execute waits for it
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			PhosConnector.getInstance().releaseStream(held);
		}).start();
		assertEchoed(mc.execute(ICode.CREQ_ALL, "ECHO", p, "10001"));
	}

	@Test
	public void isVersionUpIsTrueWhenThePeerAnswers13() throws Exception {
		// h[0] is read as the whole packet length, so the version string is h[0] - 4 bytes. The
		// reply's first byte is 13 only for "1.0", and isVersionUP must map that to true.
		MiddlewareConnector mc = connector(peer((in, out) -> {
			byte[] h = bytes(in, 4);
			String version = new String(bytes(in, h[0] - 4)).trim();
			out.write(new byte[] {(byte) (version.equals("1.0") ? 13 : 0), 0, 0, 0, 0, 0, 0, 0});
		}));
		assertTrue(mc.isVersionUP("1.0"));
		assertFalse(mc.isVersionUP("2.0"));
	}

	@Test
	public void fileTransfersMoveTheBytesAndRefuseANameOutsideTheFolder() throws Exception {
		Map<String, String> sent = new ConcurrentHashMap<>();
		int files = peer((in, out) -> {
			int command = in.read();
			if (command == 1) { // sendFile: count, name, size, body
				in.read();
				String name = new String(bytes(in, in.read()));
				sent.put(name, new String(bytes(in, Integer.reverseBytes(in.readInt()))));
				out.write(1);
			} else if (command == 3) { // sendImageGroup: the group's byte length in 4 digits, group, name, size, body
				// The group's length comes as four decimal digit bytes: "그룹" is 6 UTF-8 bytes,
				// sent as 0 0 0 6.
				String group = new String(bytes(in, in.read() * 1000 + in.read() * 100 + in.read() * 10 + in.read()));
				String name = new String(bytes(in, in.read()));
				sent.put(group + "/" + name, new String(bytes(in, Integer.reverseBytes(in.readInt()))));
				out.write(1);
			} else if (command == 2) { // receiveFile: the file asked for, under the name asked for
				// Two bytes before the name are skipped unread.
				in.skipBytes(2);
				String name = new String(bytes(in, in.read()));
				out.write(name.length());
				out.writeBytes(name);
				lint(out, "body of " + name);
			} else { // receiveFilesFromDir: dir number, folder name; two files
				int dirNo = in.read();
				String sub = new String(bytes(in, in.read()));
				out.write(2);
				// A length of 130 goes out as byte 0x82, which reads as -126 if treated as signed,
				// so the client must read it unsigned.
				for (String name : new String[] {"b.txt", "c".repeat(130)}) { // a name past 127 bytes
					out.write(name.length());
					out.writeBytes(name);
					lint(out, dirNo + sub + name);
				}
			}
		});
		int update = peer((in, out) -> { // smartUpdate: project, version; one file, then the new version
			// Project and version each come as a 4-byte little-endian length followed by the
			// bytes. The reply is a file count, then a name and body for each file, then the new
			// version.
			String project = new String(bytes(in, Integer.reverseBytes(in.readInt())));
			String version = new String(bytes(in, Integer.reverseBytes(in.readInt())));
			out.writeInt(Integer.reverseBytes(1));
			lint(out, "app.apk");
			lint(out, project + version);
			lint(out, "1.1");
		});
		// Port 0 because this test never reaches the middleware peer.
		MiddlewareConnector mc = connector(0);
		mc.setFileServerInfo("127.0.0.1", files);
		File dir = tmp.newFolder("in");

		File src = new File(dir, "a.txt");
		Files.write(src.toPath(), "ABC".getBytes());
		mc.sendFile(src.getPath());
		assertEquals("ABC", sent.get("a.txt"));
		mc.setImageServerInfo("127.0.0.1", files);
		mc.sendImageGroup("그룹", src.getPath());
		assertEquals("ABC", sent.get("그룹/a.txt"));

		mc.receiveFile(dir.getPath(), "r.txt");
		assertEquals("body of r.txt", new String(Files.readAllBytes(new File(dir, "r.txt").toPath())));
		try {
			// "../x" would resolve beside the folder; the call must fail and leave no file at the
			// temporary root.
			mc.receiveFile(dir.getPath(), "../x");
			fail();
		} catch (IOException e) {
			assertFalse(new File(tmp.getRoot(), "x").exists());
		}

		mc.receiveFilesFromDir(dir.getPath(), 3, "user1");
		assertArrayEquals(("3user1" + "c".repeat(130)).getBytes(), Files.readAllBytes(new File(dir, "c".repeat(130)).toPath()));
		assertTrue(new File(dir, "b.txt").exists());

		// The update is expected to land in up/app.apk with the body "KB1.0", and smartUpdate
		// returns the new version "1.1".
		mc.setUpdateServerInfo("127.0.0.1", update, dir.getPath() + "/up");
		mc.setVersionAndProjectName("1.0", "KB");
		assertEquals("1.1", mc.smartUpdate());
		assertEquals("KB1.0", new String(Files.readAllBytes(new File(dir, "up/app.apk").toPath())));
	}

	@Test
	public void excelFileKeepsTheFractionOfANumberColumn() throws Exception {
		File web = new File("webapps"); // makeExcelFile writes below ./webapps/acme/excel
		new File(web, "acme").mkdirs();
		try {
			Table t = new Table("T");
			t.appendRow();
			t.setColumn("-AMT", "1234.5"); // "-": a number column
			String name = connector(0).makeExcelFile("u", t, "AMT", "AMT");
			// The expected text is a newline, the header, then the value with thousands grouped
			// and its fraction ".5" kept, followed by a tab.
			assertEquals("\nAMT\n1,234.5\t\n", new String(Files.readAllBytes(new File(web, "acme/excel/" + name).toPath())));
		} finally {
			try (Stream<Path> s = Files.walk(web.toPath())) {
				// Reverse order deletes each file before the folder that holds it, so every folder
				// is empty when its turn comes.
				s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}
}
