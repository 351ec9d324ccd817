/*
 * Keeps one shared pool of connectionCount sockets to hostName and port, each with its data
 * streams, a lock flag and a use count. A caller takes a slot number from getStreamNo and passes
 * it to getInputStream, getOutputStream or getSocket. It must then hand the slot back with
 * releaseStream, which reconnects the slot once it has been leased MAX_COUNT times. hostName, port
 * and connectionCount are read only when the first getInstance call builds the pool, so they must
 * be set before that call.
 */
package phos.android.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class PhosConnector {
	private static PhosConnector phosConnector = null;
	public static int connectionCount = 10;
	public static String hostName = null;
	public static int port = -1;
	private Socket sockets[] = null;
	private boolean lock[] = null;
	private DataOutputStream dos[] = null;
	private DataInputStream dis[] = null;
	private static int count[] = null;
	
	public static final int MAX_COUNT = 100;
	
	private PhosConnector() {
		lock = new boolean[connectionCount];
		sockets = new Socket[connectionCount];
		dos = new DataOutputStream[connectionCount];
		dis = new DataInputStream[connectionCount];
		count = new int[connectionCount];
		try {
			for(int i=0; i<connectionCount; i++) {
				lock[i] = false;
				if(sockets[i] == null) {
					sockets[i] = new Socket(hostName, port);
				} else {
					try { sockets[i].close(); } catch (Exception e) { }
					sockets[i] = null;
					sockets[i] = new Socket(hostName, port);
				}
				dos[i] = new DataOutputStream(sockets[i].getOutputStream());
				dis[i] = new DataInputStream(sockets[i].getInputStream());
				count[i] = 0;
			}
		} catch (Exception e) {
			System.out.println("[error][PhosConnector.PhosConnector()]"+e.getMessage());
			// Slots left without a connection stay locked, as after a failed refresh.
			for(int i=0; i<connectionCount; i++) { if(dis[i] == null) lock[i] = true; }
		}
	}
	
	public static synchronized PhosConnector getInstance() {
		if(phosConnector == null) {
			phosConnector = new PhosConnector();
		}
		return phosConnector;
	}

	// Tries up to three times, one second apart, to lock a free stream. The wait lets releaseStream run.
	public synchronized int getStreamNo() {
		int i;
		int tries = 3;
		while(tries-- > 0) {
			for(i=0; i<connectionCount; i++) {
				if(lock[i] == false) {
					lock[i] = true;
					count[i]++;
					return i;
				}
			}
			try {
				wait(1000);
			} catch (InterruptedException e) {
			}
		}
		// -1 means every slot stayed locked through all three rounds. Callers must check for it
		// before indexing the stream arrays.
		return -1;
	}
	
	/**
	 * Opens a socket outside the pool, with no slot or lock. It returns null if connecting fails.
	 */
	public synchronized Socket createNewSocket() {
		Socket s = null;
		try {
			s = new Socket(hostName, port);
		} catch (Exception e) { }
		return s;
	}
	
	public synchronized DataInputStream getInputStream(int no) {
		return dis[no];
	}
	
	public synchronized DataOutputStream getOutputStream(int no) {
		return dos[no];
	}
	
	public synchronized Socket getSocket(int no) {
		return sockets[no];
	}
	
	public synchronized void releaseStream(int destStreamNo) {
System.out.println( "releaseStream : " + destStreamNo);
		// count rises on each getStreamNo call. With MAX_COUNT at 100, the release after the 100th
		// lease finds 100 and reconnects the slot instead of just unlocking it.
		if(count[destStreamNo] < MAX_COUNT) {
			lock[destStreamNo] = false;
		} else {
			refreshStream(destStreamNo);
		}
	}

	public synchronized void refreshStream(int destStreamNo) {
System.out.println( "refreshStream : " + destStreamNo);
		try { dos[destStreamNo].close(); } catch(Exception e) { }
		try { dis[destStreamNo].close(); } catch(Exception e) { }
		try { sockets[destStreamNo].close(); } catch(Exception e) { }
		try {
			sockets[destStreamNo] = new Socket(hostName, port);
			dos[destStreamNo] = new DataOutputStream(sockets[destStreamNo].getOutputStream());
			dis[destStreamNo] = new DataInputStream(sockets[destStreamNo].getInputStream());
			lock[destStreamNo] = false;
			count[destStreamNo] = 0;
		} catch(Exception e) { 
			// A failed reconnect leaves the slot locked, so getStreamNo skips its closed streams.
			lock[destStreamNo] = true;
		}
	}
}
