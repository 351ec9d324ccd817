package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A small stand-in for the company's file server, which cannot be had here.
 * It serves the files of a sample-data folder by request path, whatever the host in the URL
 * (the JVM's http.proxyHost/http.proxyPort send the app's URLs here as proxy requests).
 * GET and POST are answered alike; a request body is ignored. A missing file is 404 with a short
 * text body, as a web server's error page.
 * /admin/viewerpath.aspx?vtype=T answers the address of the file in admin/viewer/T/,
 * or an empty body when there is none.
 */
public class FileServer {

	private static HttpServer m_server;

	/** Starts the server once on a loopback port and returns that port. */
	public static synchronized int start(File _root) throws IOException {
		if (m_server == null) {
			final File root = _root.getCanonicalFile();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange _exchange) throws IOException {
					try {
						String strPath = _exchange.getRequestURI().getPath();
						if ("/admin/viewerpath.aspx".equals(strPath)) {
							send(_exchange, 200, viewerPath(root, _exchange).getBytes("UTF-8"), "text/plain; charset=UTF-8");
							return;
						}
						File file = inside(root, strPath);
						if (file == null || !file.isFile()) {
							send(_exchange, 404, "404 Not Found".getBytes("UTF-8"), "text/plain; charset=UTF-8");
							return;
						}
						send(_exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
					} finally {
						_exchange.close();
					}
				}
			});
			server.start();
			m_server = server;
		}
		return m_server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (m_server != null) {
			m_server.stop(0);
			m_server = null;
		}
	}

	// "http://" + Host + path of the first file in admin/viewer/<vtype>/, or "" when there is none
	private static String viewerPath(File _root, HttpExchange _exchange) throws IOException {
		String strType = null;
		String strQuery = _exchange.getRequestURI().getRawQuery();
		if (strQuery != null) {
			for (String strParam : strQuery.split("&")) {
				if (strParam.startsWith("vtype=")) {
					strType = URLDecoder.decode(strParam.substring(6), "UTF-8");
				}
			}
		}
		if (strType == null || strType.length() == 0) {
			return "";
		}
		String strDir = "/admin/viewer/" + strType;
		File dir = inside(_root, strDir);
		String[] names = dir == null ? null : dir.list();
		if (names == null || names.length == 0) {
			return "";
		}
		Arrays.sort(names);
		return "http://" + _exchange.getRequestHeaders().getFirst("Host") + strDir + "/" + names[0];
	}

	// the file for a request path, or null when the path leaves the root
	private static File inside(File _root, String _strPath) throws IOException {
		File file = new File(_root, _strPath).getCanonicalFile();
		return file.getPath().startsWith(_root.getPath() + File.separator) ? file : null;
	}

	private static void send(HttpExchange _exchange, int _nCode, byte[] _body, String _strType) throws IOException {
		int nLength = _body == null ? 0 : _body.length;
		if (_strType != null) {
			_exchange.getResponseHeaders().set("Content-Type", _strType);
		}
		_exchange.sendResponseHeaders(_nCode, nLength == 0 ? -1 : nLength);
		if (nLength > 0) {
			OutputStream out = _exchange.getResponseBody();
			out.write(_body);
			out.close();
		}
	}
}
