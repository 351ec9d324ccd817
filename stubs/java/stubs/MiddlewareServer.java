package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A plain stand-in for the company's "phos" middleware sign-in, which cannot be had here (the real
 * one asks SAP; that is not rebuilt). It speaks the packet format that
 * phos.android.client.MiddlewareConnector writes (sendParam) and reads (execute, analyzeBody), and
 * checks an id and password against stubs/users.csv: a header line ID,PASSWORD,... and one user a
 * line; every column besides ID and PASSWORD is answered as a scalar of that name.
 * Function LOGIN answers the user's scalars and the structure RETURN (TYPE, MESSAGE).
 */
public class MiddlewareServer {
	private static ServerSocket server = null;

	// 루프백에서 연결을 받는 데몬 스레드를 띄운다. 이미 떠 있으면 아무것도 하지 않는다.
	public static synchronized void start(int port, final File users) {
		if(server != null) return;
		try {
			server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		final ServerSocket ss = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while(!ss.isClosed()) {
					try {
						Socket sock = ss.accept();
						try {
							serve(sock, users);
						} catch(IOException e) {
						} finally {
							try { sock.close(); } catch(IOException e) { }
						}
					} catch(IOException e) {
					}
				}
			}
		}, "MiddlewareServer");
		t.setDaemon(true);
		t.start();
	}

	// 요청 하나를 읽어 응답하고, 클라이언트의 종료 패킷을 끝까지 읽는다.
	private static void serve(Socket sock, File users) throws IOException {
		sock.setSoTimeout(10000);
		DataInputStream dis = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));

		// 헤더: [크기 low, 크기 high, request, 31]. 65535 바이트를 넘으면 크기 자리는 0이고 3바이트가 이어진다.
		byte[] header = new byte[4];
		dis.readFully(header);
		int headerSize = 4;
		int packetSize = (header[0] & 0xff) | (header[1] & 0xff) << 8;
		if(packetSize == 0) {
			byte[] more = new byte[3];
			dis.readFully(more);
			packetSize = (more[0] & 0xff) | (more[1] & 0xff) << 8 | (more[2] & 0xff) << 16;
			headerSize = 7;
		}
		byte[] body = new byte[packetSize - headerSize];
		dis.readFully(body);

		// 바디: 사용자 id, 타겟서버 이름, 펑션 이름, 스칼라 개수와 이름/값 쌍 (구조체, 테이블은 쓰지 않는다)
		int[] offset = new int[1];
		readString(body, offset);
		readString(body, offset);
		String functionName = readString(body, offset);
		String id = null;
		String password = null;
		int scalarCount = body[offset[0]++] & 0xff;
		for(int i = 0; i < scalarCount; i++) {
			String name = readString(body, offset);
			String value = readString(body, offset);
			if(name.equals("ID")) id = value;
			else if(name.equals("PASSWORD")) password = value;
		}

		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if(!functionName.equals("LOGIN")) {
			answer.write(0);
			writeReturn(answer, "E", "등록되지 않은 펑션입니다. (" + functionName + ")");
		} else {
			List<String> lines = Files.readAllLines(users.toPath(), StandardCharsets.UTF_8);
			String[] columns = lines.get(0).split(",", -1);
			int idColumn = indexOf(columns, "ID");
			int pwColumn = indexOf(columns, "PASSWORD");
			String[] user = null;
			for(int i = 1; i < lines.size(); i++) {
				if(lines.get(i).trim().length() == 0) continue;
				String[] fields = lines.get(i).split(",", -1);
				if(fields[idColumn].equals(id)) { user = fields; break; }
			}
			if(user == null) {
				answer.write(0);
				writeReturn(answer, "E", "등록되지 않은 사번입니다.");
			} else if(!user[pwColumn].equals(password)) {
				answer.write(0);
				writeReturn(answer, "E", "비밀번호가 일치하지 않습니다.");
			} else {
				answer.write(columns.length - 2);
				for(int i = 0; i < columns.length; i++) {
					if(i == idColumn || i == pwColumn) continue;
					writeString(answer, columns[i]);
					writeString(answer, user[i]);
				}
				writeReturn(answer, "S", "로그인 되었습니다.");
			}
		}
		answer.write(0); // 테이블 개수

		// 응답: 헤더 4바이트(header[1] = 51), 헤더 8바이트를 포함한 크기 4바이트, 바디
		int size = answer.size() + 8;
		dos.write(new byte[] { 0, 51, 0, 0 });
		dos.write(new byte[] { (byte)size, (byte)(size >> 8), (byte)(size >> 16), (byte)(size >> 24) });
		answer.writeTo(dos);
		dos.flush();

		// 종료 패킷 [4, 0, 2, 31] 뒤 소켓이 닫힐 때까지 읽는다.
		while(dis.read() != -1) { }
	}

	private static int indexOf(String[] columns, String name) {
		for(int i = 0; i < columns.length; i++) {
			if(columns[i].equals(name)) return i;
		}
		return -1;
	}

	// 구조체 개수 1, RETURN 구조체(TYPE, MESSAGE)를 쓴다.
	private static void writeReturn(ByteArrayOutputStream out, String type, String message) {
		out.write(1);
		writeString(out, "RETURN");
		out.write(2);
		writeString(out, "TYPE");
		writeString(out, type);
		writeString(out, "MESSAGE");
		writeString(out, message);
	}

	private static void writeString(ByteArrayOutputStream out, String str) {
		byte[] temp = str.getBytes();
		out.write(temp, 0, temp.length);
		out.write(0);
	}

	private static String readString(byte[] src, int[] offset) {
		int start = offset[0];
		while(src[offset[0]] != 0) offset[0]++;
		return new String(src, start, offset[0]++ - start);
	}
}
