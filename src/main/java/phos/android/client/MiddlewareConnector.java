/*
 * Acts as a client for a middleware server and for separate update, file and image servers, each
 * spoken to over plain sockets in a small binary format. execute turns a ParameterList into one
 * request packet with sendParam, which uses two-byte little-endian sizes, zero-terminated strings
 * and one-byte counts. It sends the packet over a new socket from getAgent, or over a stream
 * borrowed from PhosConnector when pooling is on, then reads the reply header, size and body and
 * decodes the body with analyzeBody. The encoding and decoding helpers share one `offset` cursor,
 * so each entry point resets it first. The setters must run before the calls that use them:
 * setMiddlewareInfo plus the matching backend setter for execute, and the update, file or image
 * server setters for the transfer methods, which save received names only inside a local folder
 * through resolveInDir.
 */
package phos.android.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * An instance carries what its setters store into every later call; apart from pooled streams,
 * each call opens its own socket and closes it when done.
 */
public class MiddlewareConnector {

    /**
     * Seeded with the current time; within this class it only supplies the random part of the
     * export file names in makeExcelFile.
     */
    public static Random rand = new Random(System.currentTimeMillis());
    /**
     * Shared static formatter giving eight digits, year then month then day, used as the name of
     * the daily export folder.
     */
    public static DateFormat df = new SimpleDateFormat("yyyyMMdd");
    /**
     * Adds grouping commas and keeps at most four fraction digits, so 1234567.891 is written as
     * "1,234,567.891".
     */
    public static DecimalFormat nf = new DecimalFormat("#,###.####");

    private boolean useDispatcher = false;
    private boolean isPooling = false;
    private String userId = null;
    private String passwd = null;
    private String serverName = null;
    private String sapr3Name = null;
    private String oracleName = null;
    private String mssqlName = null;
    private String as400Name = null;
    private String mysqlName = null;
    private String db2Name = null;
    private String dominoName = null;
    private int connectionCount = 10;    
    /**
     * Single write and read cursor shared by addInteger, addString, makeHeader, readString,
     * getString, analyzeBody and sendParam. Every entry point resets it to 0 before building or
     * parsing a buffer, so two such operations on one instance must not overlap; execute is
     * synchronized, which keeps its own calls apart.
     */
    private int offset = 0;
    private String hostName = null;
    private int port = -1;
    private String imageServerIP = null;
    private int imageServerPort = -1;	
    private String fileServerIP = null;
    private int fileServerPort = -1;
    private String updateServerIP = null;
    private int updateServerPort = -1;
    private String updateDir = null;
    private String version = null;
    private String projectName = null;
    /**
     * In seconds; getAgent multiplies it by 1000, smartUpdate also uses it as the read timeout,
     * and smartUpdateFromDomain uses it to bound the connect.
     */
    private int connectTimeOut = 30; // 연결 타임아웃. 기본 30초.
    /**
     * In seconds; getAgent sets it as the socket read timeout, so a reply slower than this makes
     * readFully fail and execute report a receive failure.
     */
    private int executeTimeOut = 60; // 수신 타임아웃. 기본 60초.

    // 연결 타임아웃(초)을 설정한다.
    public void setConnectTimeOut(int second) {
	connectTimeOut = second;
    }
    /**
     * Only affects sockets that getAgent opens after this call; streams borrowed from
     * PhosConnector are not touched here.
     */
    public void setExecuteTimeOut(int second) {
	executeTimeOut = second;
    }
    /**
     * When true, execute borrows a numbered stream from the PhosConnector singleton and hands it
     * back afterwards, instead of opening and closing a socket per call.
     */
    public void setPooling(boolean flag) {
	isPooling = flag;
    }

    /**
     * Writes only the low 8 bits and moves the cursor by one, so a count above 255 wraps: 300 is
     * sent as 44.
     */
    private void addInteger(byte[] buffer, int value) {
	buffer[offset++] = (byte) value; 
    }

    private void addScalar(byte[] buffer, Column scalar) {
	addString(buffer, scalar.getName());
	addString(buffer, scalar.getValue());
    }

    /**
     * Encodes with the platform default charset and ends with a zero byte. The buffer must have
     * room for the byte length plus one, which is what sendParam and isVersionUP add to their
     * sizes. A string that itself contains a zero byte would be split in two by readString.
     */
    private void addString(byte[] buffer, String str) {
	byte[] temp = str.getBytes();
	int length = temp.length;

	for(int i = 0; i < length; i++)
	    buffer[offset++] = temp[i];
	buffer[offset++] = 0;
    }

    /**
     * Decodes a reply body in fixed order: a count byte and name/value pairs for scalars; a count
     * byte, then for each structure its name, a field count byte and pairs; a count byte, then for
     * each table its name, a two-byte row count and the rows. Every string is zero-terminated.
     */
    private ParameterList analyzeBody(byte[] body) throws Exception {
	int i, j, k;
	String name, value;
	ParameterList response = new ParameterList();
	// The cursor still points at the end of the request buffer built by sendParam, so it must
	// start again at 0 for the body.
	offset = 0;

	// Read as unsigned so counts from 128 to 255 do not come out negative.
	int scalarCount = Util.unsignedByteToInt(body[offset++]);	
	for(i = 0; i < scalarCount; i++) {
	    name = readString(body);
	    value = readString(body);
	    response.addInputParameter(name, value);
	}

	int structureCount = Util.unsignedByteToInt(body[offset++]);	

	for(i=0; i<structureCount; i++) {
	    String structureName = readString(body);
	    Structure stemp = new Structure(structureName);
	    // The number of name/value pairs that belong to this structure, read as an unsigned byte.
	    int sCount =  Util.unsignedByteToInt(body[offset++]);
	    for(j=0; j<sCount; j++) {
		name = readString(body);
		value = readString(body);
		stemp.addParameter(name, value);
	    }
	    response.addStructure(stemp);
	}

	int tableCount = Util.unsignedByteToInt(body[offset++]);	

	for(i=0; i<tableCount; i++) {
	    String tableName = readString(body);
	    Table ttemp = new Table(tableName);

	    // The row count is two bytes, low byte first; for example 0x2C followed by 0x01 gives
	    // 0x012C, which is 300 rows.
	    int low = (int)body[offset++];
	    low &= 0x00ff; 
	    int high = ((int)body[offset++] & 0x00ff) << 0x8;

	    ArrayList<String> columnNames = new ArrayList<String>();
	    int numRows = high | low;
	    int numColumn;

	    // Only the first row carries column names next to the values; the names are kept in order
	    // so later rows can reuse them by position.
	    if(numRows > 0) {
		numColumn = Util.unsignedByteToInt(body[offset++]);
		// A row with zero columns appends no row, so the Table can end up with fewer rows than the
		// count said.
		if(numColumn > 0) ttemp.appendRow();
		for(k=0; k<numColumn; k++) {
		    name = readString(body);
		    columnNames.add(name);
		    value = readString(body);
		    ttemp.setColumn(name, value);
		}
	    }

	    // Starts at 1 because the first row was read above. Later rows carry values only, and each
	    // name comes from columnNames by position, so a later row with more columns than the first
	    // ends in an IndexOutOfBoundsException.
	    for(j=1; j<numRows; j++) {
		numColumn = Util.unsignedByteToInt(body[offset++]);
		if(numColumn > 0) ttemp.appendRow();
		for(k=0; k<numColumn; k++) {
		    name = columnNames.get(k);
		    value = readString(body);	
		    ttemp.setColumn(name, value);
		}
	    }	
	    response.addTable(ttemp);
	}
	return response;
    } 

    /**
     * Each step has its own catch, so a failure while saying goodbye or closing one stream still
     * lets the others be closed.
     */
    private void close(DataOutputStream dos, DataInputStream dis, Socket sock) {	
	if(dos != null) {
	    try{ 	
		byte buffer[] = new byte[4];
		int packetSize = 4;
		// The goodbye packet is four bytes: its own size 4 as two little-endian bytes, the BYE
		// code and the client type code.
		buffer[0] = (byte)packetSize; 
		buffer[1] = (byte)0x0;
		buffer[2] = ICode.BYE;
		buffer[3] = ICode.WEB_CLIENT;
		dos.write(buffer);
		dos.flush();
	    } catch(Exception e) {
	    }

	    try{ 	dos.close(); } catch(IOException e) {	}
	}	

	if(dis != null) {
	    try{ 	dis.close(); } catch(IOException e){ }
	}

	if(sock != null) {
	    try{ 	sock.close(); } catch(IOException e){ }
	}	

    }
    /**
     * Also writes the static count on PhosConnector, so the pool sees the same value as this
     * instance.
     */
    public void setConnectionCount(int count) {
	connectionCount = count;
	PhosConnector.connectionCount = count;
    }

    // 클라이언트 버전이 업데이트 되었는가 체크한다.
    public boolean isVersionUP(String version) throws Exception {
		// The result stays true only when the first byte of the reply equals VERSION_UP; every
		// other reply byte makes it false.
		boolean result=true;
		int packetSize;
		byte[] buffer;
		boolean opened = false;
		Socket sock = null;

		try {
			// getAgent applies both timeouts and resets the cursor; a connection failure becomes a
			// single exception with a fixed message.
			sock = getAgent(hostName, port);
		} catch(Exception e) {
			if(opened == true){
				try{ 	sock.close(); } catch(IOException e1) {	}
			}
			throw new Exception("서버 연결 실패. 재시도하거나 관리자에게 문의하세요.");
		} 

		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		DataInputStream dis = new DataInputStream(new BufferedInputStream(sock.getInputStream()));

		// Header of four bytes plus the version bytes plus the terminator, so "1.2" gives 4 + 3 +
		// 1 = 8.
		packetSize = 4;
		packetSize += version.getBytes().length+1;

		offset = 0;
		buffer = new byte[packetSize];

		// Only two size bytes exist in this packet, low byte first, so the size must stay below
		// 65536.
		buffer[offset++] = (byte)packetSize; 
		buffer[offset++] = (byte)(packetSize >> 8); 
		buffer[offset++] = ICode.VERSION;
		// Fixed value in the fourth header byte, where sendParam puts the client type code
		// instead.
		buffer[offset++] = 1;

		addString(buffer, version);

		sendPacket(dos, buffer);

		// The reply is always read as exactly 8 bytes, although only the first one decides the
		// result. A timeout or a closed connection before 8 bytes leaves response null.
		byte[] response = new byte[8];
		try {
			dis.readFully(response);
		} catch (Exception e) {
			response = null;
		}
		// Closed before the response is judged, so the socket is released on both the success and
		// the failure path.
		try{ 	sock.close(); } catch(IOException e1) {	}
		if(response == null) throw new Exception("Server로 부터 응답 수신 실패.");
		if(response[0] != ICode.VERSION_UP) result = false;

		return result;
    }

    // phos 서버에게 요청한다.
    public synchronized ParameterList execute(int request, String functionName, ParameterList param, String id) throws Exception {
		// Sends one request and returns the decoded reply, or throws an Exception whose message
		// names the failing step: connection, sending, receiving, a server error text or busy.
		ParameterList res;		
		int streamNo = -1;
		
        PhosCrypto.makeSecretKey4KTRENTAL();
		// Must run before sendParam, which writes serverName into the packet; a request code that
		// matches no group leaves the name set by an earlier call.
		setServerType(request);

		// Checked before any connection is opened, so nothing has to be released on this path.
		if(id == null) {  throw new Exception("id 가 입력 되지 않았습니다."); }

		boolean opened = false;
		Socket sock = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;

		if(!isPooling) { // 풀링이 아닌경우만 Socket을 공급한다. 
			try { 
				sock = getAgent(hostName, port);
			} catch(Exception e) {
				if(opened == true){
					try{ 	sock.close(); } catch(IOException e1) {	}
				}
				throw new Exception("서버 연결 실패. 재시도 하거나 관리자에게 문의하세요."); }

			if(sock == null) throw new Exception("서버 연결 실패. 재시도 하거나 관리자에게 문의하세요.");
		} else { //  풀링인 경우는 Connection handler를 공급한다.
			// -1 means no free stream; this throw comes before the try, so the finally block does
			// not hand back a stream that was never taken.
			streamNo = PhosConnector.getInstance().getStreamNo();
			if(streamNo == -1) throw new Exception("SERVER IS BUSY in execute()");
		}

		// From here on the finally block runs on success and on every exception, so the socket is
		// closed or the pooled stream released in all cases.
		try { 
			if(!isPooling) {
				dos = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
				dis = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			} else { // 풀링인 경우 Connection handler의 Stream을 사용한다.
				dos = PhosConnector.getInstance().getOutputStream(streamNo);
				dis = PhosConnector.getInstance().getInputStream(streamNo);
			}
			
			try{
			    sendParam(dos, request, functionName, param, id);
			} catch(Exception e) {				
				System.out.println(e);
				throw new Exception("서버로 요청 전송 실패."); 
			}
			
			// Four-byte reply header: byte 1 holds the result code, and byte 0 holds the error
			// code when the result is ERROR.
			byte[] header = readHeader(dis);
			if(header == null) throw new Exception("Server로 부터 응답 수신 실패.");
			
			
			int resCode = (int)header[1];			
			if(resCode == ICode.WELL_EXECUTED) {
			    // Only a successful result is followed by a four-byte total size, low byte first,
			    // the same layout receiveInt decodes.
			    byte[] sizeBytes = readPacketSize(dis);
			    if(sizeBytes == null) throw new Exception("Server로 부터 응답 수신 실패.");

			    int byte0 = (int)sizeBytes[0];
			    byte0 &= 0x000000ff;
			    // The top byte needs no mask because a shift by 24 already leaves only its bits.
			    int byte1 = (int)sizeBytes[1] << 8;
			    byte1 &= 0x0000ff00;
			    int byte2 = (int)sizeBytes[2] << 16;
			    byte2 &= 0x00ff0000;
			    int byte3 = (int)sizeBytes[3] << 24;
			    
			    int packetSize = byte0 | byte1 | byte2 | byte3; 
			    // The total counts the 4 header bytes and 4 size bytes already read, so 8 is taken
			    // off: 0x14, 0, 0, 0 gives 20, leaving a 12-byte body.
			    packetSize -= 8;
			    
			    byte[] body = readBody(dis, packetSize);
			    if(body == null) throw new Exception("Server로 부터 응답 수신 실패.");

			    try {
				// The parse error is printed and rethrown unchanged, so the caller sees the
				// original exception instead of a generic receive failure.
				res = analyzeBody(body);  	// 결과 객체 생성
			    } catch(Exception e) { 
				System.out.println(">>>>analyzeBody() "+e);
				throw e; 
			    }

			} else if(resCode == ICode.ERROR) { 
			    int errorMsg = (int)header[0];
			    // getErrorMsg turns the code into text, and that text becomes the message of the
			    // exception thrown to the caller.
			    String msg = getErrorMsg(errorMsg);
			    throw new Exception(msg);				

			} else if(resCode == 0) { 
			    throw new Exception("Server is BUSY!!!! 잠시 후 시도 해 주십시오.");
			} else {
			    throw new Exception("Server로 부터 응답 수신 실패.");
			}

		} finally {
			// A private socket gets the BYE packet and is closed; a pooled stream stays open and
			// is only marked free again.
			if(!isPooling)
			    close(dos, dis, sock);
			else 
			    PhosConnector.getInstance().releaseStream(streamNo);
		}
		return res;
    }

    // 서버에 Socket을 연결한다. 
    private Socket getAgent(String ip, int port) throws Exception {
	// Every call through execute or isVersionUP starts here, so the cursor is reset before any
	// buffer is built.
	offset = 0;
	Socket sock = null;

	try {
	    sock = new Socket();
	    // Timeouts are stored in seconds and sockets take milliseconds: the default 30 becomes
	    // 30000 for the connect and 60 becomes 60000 for each read.
	    sock.connect(new InetSocketAddress( ip, port), connectTimeOut*1000);
	    sock.setSoTimeout(executeTimeOut*1000);

	    return sock;

	} catch(Exception e) { 
	    if(sock != null) {
		try{ 	sock.close(); } catch(IOException e1) {	}
	    }	
	    throw new Exception("서버 연결 실패. 재시도하거나 관리자에게 문의하세요.");
	}	
    }

    /**
     * Returns an array of the given length filled with 0x20, the ASCII space.
     */
    private byte[] getDummyByte(int length) {
	byte[] dummy = new byte[length];
	for(int i=0; i<length; i++)
	    dummy[i] = 0x20;
	return dummy;
    }

    /**
     * Codes listed here map to a Korean sentence or to the constant's own name; any other code
     * keeps the text "NO MESSAGE".
     */
    private String getErrorMsg(int errorMsg) {
	String s = "NO MESSAGE";

	switch(errorMsg) {
	case ICode.PASSWORD_INCORRECT: 	s = "암호가 일치하지 않습니다."; break;
	case ICode.DATA_NOT_FOUND: 	s = "데이타가 존재하지 않습니다."; break;
	case ICode.CODE_NOT_FOUND: 	s = "코드가 존재하지 않습니다."; break;
	case ICode.FIELD_ERROR: 	s = "필드 입력 오류입니다."; break;
	case ICode.FUNCTION_INTERNAL_ERROR: 	s = "펑션 수행 오류입니다."; break;

	case ICode.NO_MESSAGE: 	s = "NO_MESSAGE"; break;
	case ICode.UNKNOWN_ERROR: 	s = "UNKNOWN_ERROR"; break;
	case ICode.SERVER_IS_BUSY: 	s = "SERVER_IS_BUSY"; break;
	case ICode.SERVER_NETWORK_ERROR: 	s = "SERVER_NETWORK_ERROR"; break;
	case ICode.NOT_AUTHORIZED: 	s = "NOT_AUTHORIZED"; break;
	case ICode.SAPR3_CONNECTION_ERROR: 	s = "SAPR3_CONNECTION_ERROR"; break;
	case ICode.REQUEST_CODE_ERROR: 	s = "REQUEST_CODE_ERROR"; break;
	case ICode.SERVER_INTERNAL_ERROR: 	s = "SERVER_INTERNAL_ERROR"; break;
	case ICode.UNKNOWN_LEGACY_SYSTEM: 	s = "UNKNOWN_LEGACY_SYSTEM"; break;
	case ICode.RFC_INTERNAL_ERROR: 	s = "RFC_INTERNAL_ERROR"; break;
	case ICode.CREATE_PACKET_ERROR: 	s = "CREATE_PACKET_ERROR"; break;
	case ICode.TOO_MANY_RESULT: 	s = "TOO_MANY_RESULT"; break;
	case ICode.BODY_SIZE_IS_ZERO: 	s = "BODY_SIZE_IS_ZERO"; break;
	case ICode.COMMAND_NOT_FOUND: 	s = "INVALID COMMAND"; break;
	}
	return s;
    } 

    /**
     * Copies bytes from the cursor until the next byte is zero or the array ends, then steps past
     * the terminator. The byte at the cursor is copied before any check, so the result always
     * holds at least one character.
     */
    private String getString(byte[] src) {
	byte[] temp = new byte[src.length];
	int length = 0;

	while(true) {
	    temp[length++] = src[offset++];
	    if(offset == src.length) break;
	    if(src[offset] == 0) break;
	}

	offset++;
	return new String(temp, 0, length);
    }
    public String getUser() {
    	return userId;    	
    }
    // excel 파일을 생성하고 파일명을 출력한다.
    public String makeExcelFile(String id, Table table, String header, String columns) throws Exception {
	// Exports go under a folder per day inside the excel folder, named with the eight-digit date
	// from df.
	String today = df.format(new Date());
	File dir = new File("./webapps/acme/excel");

	// mkdir creates only the last folder level, so the folder above the excel folder must already
	// exist or writing the file fails.
	if(!dir.exists() ) {
	    dir.mkdir();
	}
	File todayDir = new File(dir, today);

	if(!todayDir.exists()) {
	    todayDir.mkdir();
	}

	// The random long may be negative, giving a name such as "id_-42.xls"; the id is trimmed but
	// otherwise used as given.
	String fileName = id.trim()+"_"+Long.toString(rand.nextLong())+".xls";
	File excelFile = new File(todayDir, fileName);

	if(!excelFile.exists()) {
	    excelFile.createNewFile();
	}

	// FileOutputStream truncates the file, so a name that already exists is overwritten instead of
	// appended to.
	FileOutputStream fos = new FileOutputStream(excelFile);

	// Turns the comma-separated header into one tab-separated line, the same separator used for
	// the data.
	String tempHeader = header.replace(',', '\t');

	// Byte 10 is a line feed, so the file opens with an empty line, then the header, then one line
	// per row.
	fos.write(10);
	fos.write(tempHeader.getBytes());
	fos.write(10);

	int numColumn;
	int numRows = table.getNumRow();
	Row row = table.getFirstRow();

	// Stops after numRows rows or as soon as the row iterator yields null, whichever comes first.
	for(int i=0; i<numRows && row != null; i++) {
	    String value = "";

	    ArrayList<Column> list = row.getColumns();
	    numColumn = list.size();
	    Column scalar;
	    // Built again for each row because tokenizing consumes the column list.
	    StringTokenizer st = new StringTokenizer(columns, ",");

	    while(st.hasMoreTokens()) {
		int j;
		String columnName = st.nextToken();

		for(j=0; j<numColumn; j++) {
		    boolean numberFlag = false;
		    scalar = list.get(j);
		    String name = scalar.getName();
		    // A leading '-' in a column name marks it as numeric; the mark is removed before
		    // comparing with the requested name.
		    if(name.startsWith("-")) {
			name = name.substring(1);
			numberFlag = true;
		    }

		    if(columnName.trim().equalsIgnoreCase(name)) {
			String temp = scalar.getValue();

			if(numberFlag) {
			    // A blank numeric value is kept as it is, and a value that does not parse stays 0
			    // and is written as "0".
			    if(!temp.trim().equals("")) {
				double val = 0;
				try{
				    val = Double.parseDouble(temp);
				} catch(Exception e) {
				}
				temp = nf.format(val);
			    }
			}
			// Every matched value is followed by a tab, so each line ends with a tab after its
			// last column.
			value += temp+"\t";
			break;
		    }
		} // columns

		// j reaches numColumn only when no column matched, and an empty field is written so later
		// values keep their positions.
		if(j==numColumn) 
		    value += "\t";
	    } // table columns	

	    fos.write(value.getBytes());
	    fos.write(10);

	    // Exceptions from getNextRow are ignored, and the numRows bound still ends the loop.
	    try{ row = table.getNextRow(); } catch(Exception e) { }
	}//  table rows

	fos.close();

	// The result is relative to the excel folder and always uses '/' between the date folder and
	// the file name.
	return today+"/"+fileName;
    }
    // 패킷 크기와 request로 헤더를 작성한다.
    private void makeHeader(byte[] buffer, int packetSize, int request) {
	// Size as two bytes, low byte first, then the low byte of the request code and the client type
	// code; the cursor moves by four.
	buffer[offset++] = (byte)packetSize; 
	buffer[offset++] = (byte)(packetSize >> 8); 
	buffer[offset++] = (byte)(request);
	buffer[offset++] = ICode.WEB_CLIENT;	
    }

    // 바디를 읽어들인다.
    private byte[] readBody(DataInputStream dis, int size) {

	// A size of 0 yields an empty array. On any IOException, including end of stream or a read
	// timeout, null is returned and callers turn that into their own exception.
	byte[] body = new byte[size];

	try {
	    dis.readFully(body, 0, size);
	} catch (IOException e) { 
	    body = null; 
	}

	return body;
    }

    private byte[] readHeader(DataInputStream dis) {
	// Catches every exception, not only IOException, so any read failure comes back as null.
	byte[] header = new byte[4];
	try {
	    dis.readFully(header);
	} catch (Exception e) {
	    header = null;
	}
	return header;
    }
    //  패킷의 크기를 읽어들인다.
    private byte[] readPacketSize(DataInputStream dis) {
	// Same pattern as readHeader: four bytes, or null when they cannot all be read.
	byte[] length = new byte[4];

	try {
	    dis.readFully(length);
	} catch (Exception e) { 
	    length = null; 
	}

	return length;
    }

    // String 객체를 읽어들인다.
    private String readString(byte[] src) {
	// Scans from the cursor to the next zero byte, builds a string from the bytes before it with
	// the default charset, and leaves the cursor just past the zero. Without a terminator the scan
	// runs off the array and throws ArrayIndexOutOfBoundsException, which reaches execute through
	// analyzeBody.
	int tempOffset = offset;
	int length = 0;

	while(src[offset] != 0) {
	    offset++;
	    length++;
	}
	offset++;
	return new String(src, tempOffset, length);
    }

    // 패킷을 전송한다.
    private void sendPacket(DataOutputStream dos, byte[] buffer) throws Exception {
	// The flush is what sends the data, since execute and isVersionUP wrap the socket stream in a
	// BufferedOutputStream.
	dos.write(buffer);
	dos.flush();
    }

    // Parameter 데이터를 조립해서 전송한다. 
    private void sendParam(DataOutputStream dos, int request, String functionName, ParameterList param, String id) throws Exception {
	// Works out the exact packet size first, allocates one buffer of that size, fills it in field
	// order and sends it with a single write. A size that comes out too small ends in
	// ArrayIndexOutOfBoundsException while filling.
	int i, j, k;
	// getAllBytes from the ParameterList is taken as the size of the parameter content; the lines
	// below add the fixed parts.
	int packetSize = param.getAllBytes();

	packetSize += 4; // 헤더(4)
	// The id is counted in encoded bytes plus its terminator.
	packetSize += id.getBytes().length+1;
	// serverName is null when setServerType found no configured name for the request, and this
	// line then throws a NullPointerException.
	packetSize += serverName.length()+1;
	if(functionName != null) packetSize += functionName.length()+1;
	// One count byte each for scalars, structures and tables.
	packetSize += 3;

	int numTable = 0;
	int numColumn;

	// 크기 재산정.
	ArrayList<Table> tables = param.getAllTable();
	if(tables != null) {
	    numTable = tables.size();
	}    
	Table table;
	for(i=0; i<numTable; i++) {
	    table = tables.get(i);
	    // A table over 127 rows uses the 0xff marker plus two count bytes, three bytes in place of
	    // one, hence 2 more.
	    if(table.numRow > 127) 
		packetSize += 2;
	}
	// Packets over 65535 bytes get three extra size bytes after the header, since the two header
	// size bytes cannot hold them.
	if(packetSize > 65535) packetSize += 3;

	offset = 0;    
	byte buffer[] = new byte[packetSize];
	// For 70000 the size becomes 70003, 0x011173: the header size bytes are written as 0, then
	// 0x73, 0x11 and 0x01 follow, low byte first.
	if(packetSize > 65535) {
	    makeHeader(buffer, 0, request);
	    buffer[offset++] = (byte)packetSize;
	    buffer[offset++] = (byte)(packetSize >> 8);
	    buffer[offset++] = (byte)(packetSize >> 16);
	} else {
	    makeHeader(buffer, packetSize, request);
	}

	// Field order after the header is id, target server name and, only when given, the function
	// name, each zero-terminated.
	addString(buffer, id); // userID
	addString(buffer, serverName); // 타겟서버 이름
	if(functionName != null) addString(buffer, functionName); 

	ArrayList<Column> scalars = param.getScalar();
	int numScalar = 0;
	if(scalars != null) {
	    numScalar = scalars.size();
	}  
	// The count goes through addInteger, so more than 255 scalars would wrap.
	addInteger(buffer, numScalar);

	Column scalar;
	for(i=0; i<numScalar; i++) {
	    scalar = scalars.get(i); 
	    addScalar(buffer, scalar);
	}

	ArrayList<Structure> structures = param.getAllStructure();
	int numStructure = 0;
	if(structures != null) {
	    numStructure = structures.size();
	}  
	addInteger(buffer, numStructure);
	Structure structure;
	int fieldCount;

	for(i=0; i < numStructure; i++) {
	    structure = structures.get(i);
	    // The field count written and the number of pairs sent both come from fieldCount; the
	    // scalar list must hold at least that many entries.
	    fieldCount = structure.fieldCount;
	    addString(buffer, structure.getName());
	    addInteger(buffer, fieldCount);

	    scalars = structure.getScalarData();
	    if(scalars != null) {
		for (j=0; j<fieldCount; j++) {
		    Column scalarColumn = scalars.get(j);
		    addScalar(buffer, scalarColumn);
		}
	    }
	}

	numTable = 0;
	tables = param.getAllTable();
	if(tables != null) {
	    numTable = tables.size();
	}    
	addInteger(buffer, numTable);

	for(i=0; i<numTable; i++) {
	    table = tables.get(i);
	    addString(buffer, table.getName());
	    // Counts up to 127 fit in one byte; larger ones send the 0xff marker followed by two
	    // bytes.
	    if(table.numRow  > 127) { 
		addInteger(buffer, 0xff); // signal for numRow, more than 127
		// Low byte first: 300 rows are sent as 0x2C then 0x01.
		buffer[offset++] = (byte)(table.numRow);
		buffer[offset++] = (byte)(table.numRow >> 8);
	    } else {
		addInteger(buffer, table.numRow);
	    }

	    Row row = table.getFirstRow();
	    ArrayList<Column> columns;
	    // Unlike a reply, each request row carries name and value for every column, not just the
	    // first row.
	    for(j=0; j < table.numRow; j++) {
		numColumn = 0;
		if(row != null) {
		    columns = row.getColumns();
		    numColumn = columns.size();
		    addInteger(buffer, numColumn);
		    for(k=0; k<numColumn; k++) {
			Column column = columns.get(k);
			addScalar(buffer, column);
		    }
		    try{ row = table.getNextRow(); } catch(Exception e) {}
		} else {
		    addInteger(buffer, numColumn);
		}
	    }
	}
	sendPacket(dos, buffer);
    }

    /**
     * 미들웨어 정보를 입력 받는다.
     * @param hostIP : 미들웨어의 IP
     * @param port : 미들웨어의 Port 
     */
    public void setMiddlewareInfo(String hostIP, int port) {
	// Also copies the host and port into PhosConnector statics, so pooled connections go to the
	// same middleware.
	this.hostName = hostIP;
	this.port = port;

	PhosConnector.hostName = hostIP;
	PhosConnector.port = port;
    }

    /**
     * MS-SQL 서버 정보를 입력 받는다.
     * @param odbcName : MS-SQL 서버의 ODBC이름
     */
    public void setMSSQLInfo(String odbcName){
	this.mssqlName = odbcName;
    }

    /**
     * MS-SQL 서버 정보를 입력 받는다.
     * @param _ip : MS-SQL 서버의 ip
     * @param _port : MS-SQL 서버의 port
     * @param sid : MS-SQL 서버의 sid
     */
    public void setMSSQLInfo(String _ip, String _port, String sid){
	// Joined with hyphens into one name, e.g. "host", "port" and "sid" give "host-port-sid", which
	// is sent as the target server name.
	this.mssqlName = _ip+"-"+_port+"-"+sid;
    }

    /**
     * MS-SQL2000 서버 정보를 입력 받는다.
     * @param _ip : MS-SQL 서버의 ip
     * @param _port : MS-SQL 서버의 port
     */
    public void setMSSQL2000Info(String _ip, String _port){
	// Two-part form "host-port", with no sid.
	this.mssqlName = _ip+"-"+_port;
    }

    /**
     * ORACLE 서버 정보를 입력 받는다.
     * @param _groupName : ORACLE 서버의 group정보
     */
    public void setOracleInfo(String _groupName){
	this.oracleName = _groupName;
    }

    /**
     * ORACLE 서버 정보를 입력 받는다.
     * @param _ip : ORACLE 서버의 ip
     * @param _port : ORACLE 서버의 port
     * @param _sid : ORACLE 서버의 sid
     */
    public void setOracleInfo(String _ip, String _port, String _sid){
	// Overwrites the group name form set by the one-argument overload, since both write
	// oracleName.
	this.oracleName = _ip+"-"+_port+"-"+_sid;
    }

    /**
     * ORACLE 서버 정보를 입력 받는다.
     * @param _ip : ORACLE 서버의 ip
     * @param _port : ORACLE 서버의 port
     * @param _sid : ORACLE 서버의 sid
     * @param _userID : ORACLE 서버의 ID
     */
    public void setOracleInfo(String _ip, String _port, String _sid, String _userID){
	// Four-part form "host-port-sid-user", held in the same field as the other overloads.
	this.oracleName = _ip+"-"+_port+"-"+_sid+"-"+_userID;    	
    }

    /**
     *  DB2 서버 정보를 입력 받는다.
     * @param _ip : DB2 서버의 ip
     * @param _port : DB2 서버의 port
     * @param _sid : DB2 서버의 sid
     */
    public void setDB2Info(String _ip, String _port, String _sid){
	this.db2Name = _ip+"-"+_port+"-"+_sid;
    }

    /**
     * MYSQL 서버 정보를 입력 받는다.
     * @param _ip : MYSQL 서버의 ip
     * @param _port : MYSQL 서버의 port
     * @param _dbName : MYQL 서버의 Database 이름
     */
    public void setMySQLInfo(String _ip, String _port, String _dbName){
	this.mysqlName = _ip+"-"+_port+"-"+_dbName;
    }

    /**
     * AS400 서버 정보를 입력 받는다.
     * @param _ip : AS400 서버의 ip
     */
    public void setAS400Info(String _ip){
	this.as400Name = _ip;
    }

    /**
     * SAP 서버 정보를 입력 받는다.
     * @param _sapIP : SAP 서버의 IP
     * @param _clientNo : SAP 서버의 client no
     * @param _systemNo : SAP 서버의 System no
     */
    public void setSAPInfo(String _sapIP, String _clientNo, String _systemNo){
	this.sapr3Name = _sapIP+"-"+_clientNo+"-"+_systemNo;
    }

    /**
     * Domino 서버 정보를 입력 받는다.
     * @param _ip : Domino 서버의 ip
     */
    public void setDominoInfo(String _ip){
	this.dominoName = _ip;
    }

    /**
     * 미들에게 넘길 타겟서버 이름을 넘겨 줄 로직
     * @param request : 레거시 서버를 찾아 줄 request
     */    
    public void setServerType(int request){
	// Picks the configured target name by request code group. A code in no group leaves serverName
	// unchanged, and a group whose setter was never called yields null.
	switch(request){
	case ICode.CREQ_ALL :
	case ICode.CREQ_TABLE :
	case ICode.CREQ_EXPORT :
	case ICode.BREQ_ALL :
	case ICode.BREQ_TABLE :
	case ICode.BREQ_EXPORT :
	case ICode.CREQ_ALL_UTF8:
	case ICode.CREQ_TABLE_UTF8:
	case ICode.CREQ_EXPORT_UTF8:
	    serverName = sapr3Name;
	    break;
	case ICode.MSSQL_SQL_QUERY_UTF8:
	case ICode.MSSQL_SQL_QUERY :
	case ICode.MSSQL_SQL_UPDATE :
	case ICode.MSSQL_SP_QUERY :
	case ICode.MSSQL_SP_UPDATE :
	case ICode.MSSQL_DYNAMIC_CALL_GET :
	case ICode.MSSQL_DYNAMIC_CALL_SET :
	case ICode.MSSQL_COMMAND_QUERY :
	case ICode.MSSQL_COMMAND_UPDATE :
	case ICode.MSSQL_DYNAMIC_SP_CALL :
	case ICode.MSSQL_SQL_UPDATE_UTF8 :
	case ICode.MSSQL_SP_QUERY_UTF8:
	case ICode.MSSQL_SP_UPDATE_UTF8:
	case ICode.MSSQL_DYNAMIC_CALL_GET_UTF8:
	case ICode.MSSQL_DYNAMIC_CALL_SET_UTF8:
	case ICode.MSSQL_COMMAND_QUERY_UTF8:
	case ICode.MSSQL_COMMAND_UPDATE_UTF8:
	case ICode.MSSQL_DYNAMIC_SP_CALL_UTF8:
	    serverName = mssqlName;
	    break;
	case ICode.ORACLE_SQL_QUERY :
	case ICode.ORACLE_SQL_UPDATE :
	case ICode.ORACLE_SP_QUERY :
	case ICode.ORACLE_SP_UPDATE :
	case ICode.ORACLE_DYNAMIC_CALL_GET :
	case ICode.ORACLE_DYNAMIC_CALL_SET :
	case ICode.ORACLE_COMMAND_QUERY :
	case ICode.ORACLE_COMMAND_UPDATE :
	case ICode.ORACLE_DYNAMIC_SP_CALL :
	case ICode.ORACLE_SQL_QUERY_UTF8 :
	case ICode.ORACLE_SQL_UPDATE_UTF8 :
	case ICode.ORACLE_SP_QUERY_UTF8 :
	case ICode.ORACLE_SP_UPDATE_UTF8 :
	case ICode.ORACLE_DYNAMIC_CALL_GET_UTF8 :
	case ICode.ORACLE_DYNAMIC_CALL_SET_UTF8 :
	case ICode.ORACLE_COMMAND_QUERY_UTF8 :
	case ICode.ORACLE_COMMAND_UPDATE_UTF8 :
	case ICode.ORACLE_DYNAMIC_SP_CALL_UTF8 :
	    serverName = oracleName;
	    break;
	case ICode.AS400_SQL_QUERY :
	case ICode.AS400_SQL_UPDATE :
	case ICode.AS400_RPG :
	case ICode.AS400_DYNAMIC_CALL_GET :
	case ICode.AS400_DYNAMIC_CALL_SET :
	    serverName = as400Name;
	    break;
	case ICode.MYSQL_SQL_QUERY :
	case ICode.MYSQL_SQL_UPDATE :
	case ICode.MYSQL_DYNAMIC_CALL_GET :
	case ICode.MYSQL_DYNAMIC_CALL_SET :
	case ICode.MYSQL_COMMAND_QUERY :
	case ICode.MYSQL_COMMAND_UPDATE :
	    serverName = mysqlName;
	    break;
	case ICode.DOMINO_API_DYNAMIC_CALL_GET :
	case ICode.DOMINO_API_DYNAMIC_CALL_SET :
	case ICode.DOMINO_API_DYNAMIC_CALL_GET_4IPHONE :
	case ICode.DOMINO_API_DYNAMIC_CALL_SET_4IPHONE :
	    serverName = dominoName;
	    break;
	case ICode.DB2_SQL_QUERY :
	case ICode.DB2_SQL_UPDATE :
	case ICode.DB2_DYNAMIC_CALL_GET :
	case ICode.DB2_DYNAMIC_CALL_SET :
	case ICode.DB2_COMMAND_QUERY :
	case ICode.DB2_COMMAND_UPDATE :
	    serverName = db2Name;
	    break;
	}	
    }
    public void setUserInfo(String userId, String passwd) {
	this.userId = userId;
	this.passwd = passwd;
    }
    public void setUseDispatcher(boolean state) {
	this.useDispatcher = state;
    }
    public void setImageServerInfo(String ip, int port) {
	this.imageServerIP = ip;
	this.imageServerPort = port;	
    }
    public void setFileServerInfo(String ip, int port) {
	this.fileServerIP = ip;
	this.fileServerPort = port;		
    }
    /**
     * A trailing '/' is added when neither separator ends the path, because resolveInDir builds
     * file paths by appending the name to this directory. A null directory throws a
     * NullPointerException here.
     */
    public void setUpdateServerInfo(String ip, int port, String directory) {
	this.updateServerIP = ip;
	this.updateServerPort = port;		
	this.updateDir = directory;
	if(!this.updateDir.endsWith("/") && !this.updateDir.endsWith("\\"))
	    this.updateDir += "/";
    }
    public void setVersionAndProjectName(String version, String projectName) {
	// Both values are trimmed, so a null argument throws a NullPointerException.
	this.version = version.trim();
	this.projectName = projectName.trim();
    }    
    public String smartUpdate() throws Exception {
	// Both checks run before any folder or socket is touched, so missing settings cost no
	// connection.
	if((updateServerIP ==  null) || (updateServerPort == -1) || (updateDir == null))
		throw new Exception("undefined update server info");
	if((version == null) || (projectName == null))
		throw new Exception("undefined version and projectname");
	
    File destDir = new File(updateDir);
    if(!destDir.exists()) {
	    // mkdir creates only the last folder level; its parent must already exist.
	    destDir.mkdir();
    }

    // This constructor connects without a connect timeout; only reads are bounded, by
    // connectTimeOut seconds.
    Socket socket = new Socket(updateServerIP, updateServerPort);
    socket.setSoTimeout(connectTimeOut*1000);
    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
    DataInputStream dis = new DataInputStream(socket.getInputStream());
    try {
        // 프로젝트 명 전송
        sendInt(dos, projectName.length());
        // The length sent is the char count, and writeBytes emits one byte per char, dropping the
        // high byte, so length and data always agree.
        dos.writeBytes(projectName);
        // 클라이언트 버전 전송
        sendInt(dos, version.length());
        dos.writeBytes(version);
        
        // A reply of -1 arrives as four 0xff bytes, which receiveInt turns back into -1.
        int count = receiveInt(dis); // 전송할 파일의 갯수
        if (count == -1) return "-1"; // 업데이트 서버에 등록된 프로젝트 없음 
        else if (count == 0) return "0"; // 클라이언트가 최신 버전임
        else {
            for (int i=0; i<count; i++) {
                // 파일명을 받는다.
                int fileNameSize = receiveInt(dis);
                // The name length comes from the server as a four-byte int, and the name is
                // decoded with the default charset.
                byte[] fileNameBytes = new byte[fileNameSize];
                dis.readFully(fileNameBytes);
                String fileName = new String(fileNameBytes);
                
                int fileSize = receiveInt(dis); // 파일 사이즈
                byte[] fileBody = readBody(dis, fileSize);
                if(fileBody == null) throw new Exception("Server로 부터 응답 수신 실패.");
                // 새로운 파일을 만든다.
                File downTarget = resolveInDir(updateDir, fileName);
                try {
                    // RandomAccessFile in "rw" mode does not truncate, so without this delete a
                    // new file shorter than the old one would keep the old trailing bytes.
                    downTarget.delete();
                } catch (Exception e) {}
                RandomAccessFile downFile = new RandomAccessFile(downTarget, "rw");
                downFile.write(fileBody);
                downFile.close();
            }
        }
        // 최신 버전을 받는다.
        int newVersionSize = receiveInt(dis);
        byte[] newVersionBytes = new byte[newVersionSize];
        dis.readFully(newVersionBytes);
        String newVersion = new String(newVersionBytes);
        return newVersion;
    } finally {
        try {
            if (dos != null) dos.close();
            if (dis != null) dis.close();
            if (socket != null) socket.close();
        } catch (Exception e) {}
    }
    }
    
	/**
	 * 도메인 명으로 서버에 접속하여 업데이트 파일을 다운로드 받는다.
	 * @return 최신 버전 정보
	 */
	public String smartUpdateFromDomain() throws Exception {
		// Same exchange as smartUpdate, but the host is resolved first and the connect itself is
		// bounded by connectTimeOut seconds.
		if((updateServerIP ==  null) || (updateServerPort == -1) || (updateDir == null))
			throw new Exception("undefined update server info");
		if((version == null) || (projectName == null))
			throw new Exception("undefined version and projectname");

		File destDir = new File(updateDir);
		if(!destDir.exists()) { destDir.mkdir(); }
		
		// Accepts a host name or a literal address; a name that cannot be resolved throws
		// UnknownHostException before any socket is made.
		InetAddress addr = InetAddress.getByName(updateServerIP);
        SocketAddress sockaddr = new InetSocketAddress(addr, updateServerPort);
        
        Socket socket = new Socket();
        socket.connect(sockaddr, connectTimeOut*1000);
        
        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
        DataInputStream dis = new DataInputStream(socket.getInputStream());
		try {
	        // 프로젝트 명 전송
	        sendInt(dos, projectName.length());
	        dos.writeBytes(projectName);
	        // 클라이언트 버전 전송
	        sendInt(dos, version.length());
	        dos.writeBytes(version);
	        
	        int count = receiveInt(dis); // 전송할 파일의 갯수
	        if (count == -1) return "-1"; // 업데이트 서버에 등록된 프로젝트 없음 
	        else if (count == 0) return "0"; // 클라이언트가 최신 버전임
	        else {
	            for (int i=0; i<count; i++) {
	                // 파일명을 받는다.
	                byte[] fileNameBytes = new byte[receiveInt(dis)];
	                dis.readFully(fileNameBytes);
	                String fileName = new String(fileNameBytes);
	                
	                int fileSize = receiveInt(dis); // 파일 사이즈
	                byte[] fileBody = readBody(dis, fileSize);
	                if(fileBody == null) throw new Exception("Server로 부터 응답 수신 실패.");
	                // 새로운 파일을 만든다.
	                File downTarget = resolveInDir(updateDir, fileName);
	                try { downTarget.delete(); }
	                catch (Exception e) {}
	                RandomAccessFile downFile = new RandomAccessFile(downTarget, "rw");
	                downFile.write(fileBody);
	                downFile.close();
	            }
	        }
	        // 최신 버전을 받는다.
	        int newVersionSize = receiveInt(dis);
	        byte[] newVersionBytes = new byte[newVersionSize];
	        dis.readFully(newVersionBytes);
	        String newVersion = new String(newVersionBytes);
	        return newVersion;
	    } finally {
	        try {
	            if (dos != null) dos.close();
	            if (dis != null) dis.close();
	            if (socket != null) socket.close();
	        } catch (Exception e) {}
	    }
	}	
    
	/**
	 * Asks the file server for one named file and saves the reply under the name the server sends
	 * back, inside the given folder. The request is a command byte 2, a command id 2, a file count
	 * of 1, the name length in one byte and the name; the reply is the new name length in one
	 * byte, the name, a four-byte size and the body.
	 */
	public void receiveFile(String dir, String fileName) throws Exception {
		if((fileServerIP == null) || (fileServerIP.equals("")) || (fileServerPort == -1) ) 
			throw new Exception("undefined file server info.");
		
		// The separator is needed because resolveInDir appends the file name straight onto this
		// string.
		String dirWithSlash = dir;
		if (!dirWithSlash.endsWith("/") && !dirWithSlash.endsWith("\\"))
			dirWithSlash = dirWithSlash + "/";
		
		Socket socket = new Socket(fileServerIP, fileServerPort);
		// A fixed 10-second read timeout, not executeTimeOut.
		socket.setSoTimeout(10*1000);
		
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		
		int res;

		dos.writeByte(2); // command ; 2(receive file)
		dos.writeByte(2); // command id
		dos.writeByte(1); // file cnt
		// The length is written as one byte, so a name over 255 bytes would send a wrapped length.
		dos.writeByte(fileName.getBytes().length); // send file name length
		dos.write(fileName.getBytes()); //send <org_file_name>	

		res = dis.readUnsignedByte(); // recv new file name length
		byte[] fileNameBytes = new byte[res];
		dis.readFully(fileNameBytes);			
		String newFileName = new String(fileNameBytes);

		int fileSize = receiveInt(dis);
		byte[] fileBody = readBody(dis, fileSize);
		if(fileBody == null) throw new Exception("Server로 부터 응답 수신 실패.");

		// The saved name is the server's, checked by resolveInDir so it cannot land outside
		// dirWithSlash.
		RandomAccessFile downFile = new RandomAccessFile(resolveInDir(dirWithSlash, newFileName), "rw");
		downFile.write(fileBody);
		downFile.close();
		
		try {
			if (dos != null) dos.close();	
			if (dis != null) dis.close();	
			if (socket != null) socket.close();	
		} catch (Exception e) { }		
	}
	
    /**
     * 서버의 폴더를 지정하여 파일을 다운로드 받는다.
     * @param destDir : 로컬에 저장할 폴더명 
     * @param serverDirNo : 파일세이브 서버의 서버 디렉토리 번호
     * @param subDirName : 그 서버 디렉토리의 최상위 폴더의 밑의 폴더명<br>
     * 만약 최상위 폴더 밑의 특정 폴더명이 없다면, 최상위 폴더내의 파일들을 다운로드 한다. 
     */
    public void receiveFilesFromDir(String destDir, int serverDirNo, String subDirName) throws Exception {
		// Settings are checked before the socket is opened.
		if((fileServerIP == null) || (fileServerIP.equals("")) || (fileServerPort == -1) ) 
			throw new Exception("undefined file server info.");

		if (!destDir.endsWith("/") && !destDir.endsWith("\\"))
			destDir = destDir + "/";

		Socket socket = new Socket(fileServerIP, fileServerPort);
		socket.setSoTimeout(10*1000);
		
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		
		// 파일서버 프로토콜 시작		
		dos.writeByte(5); // COMMAND
		// writeByte sends only the low 8 bits of the directory number.
		dos.writeByte(serverDirNo); // 서버 디렉토리 번호
		// The trimmed length is sent as one byte, and the name follows only when that length is
		// above zero.
		dos.writeByte(subDirName.trim().length()); // 서버 디렉토리 폴더명의 길이
		if (subDirName.trim().length() > 0) {
			dos.writeBytes(subDirName.trim()); // 서버 디렉토리 폴더명
		}
		// The file count is one unsigned byte, 0 to 255; a count of 0 writes nothing locally.
		int recvFileCount = dis.readUnsignedByte(); // 수신할 파일 갯수
		byte[] fileNameBytes;
		for (int i=0; i<recvFileCount; i++) {
			int res = dis.readUnsignedByte(); // recv new file name length
			fileNameBytes = new byte[res];
			dis.readFully(fileNameBytes);			
			String fileName = new String(fileNameBytes);
			
			int fileSize = receiveInt(dis); // 파일 사이즈
			byte[] fileBody = readBody(dis, fileSize);
			if(fileBody == null) throw new Exception("Server로 부터 응답 수신 실패.");

			// Each received name goes through resolveInDir, so every file is written inside
			// destDir.
			RandomAccessFile downFile = new RandomAccessFile(resolveInDir(destDir, fileName), "rw");
			downFile.write(fileBody);
			downFile.close();
		}
		
		try {
			if (dos != null) dos.close();	
			if (dis != null) dis.close();	
			if (socket != null) socket.close();	
		} catch (Exception e) { }		
    }
    
    // 수신한 파일명을 로컬 폴더 안의 경로로 변환한다.
    private File resolveInDir(String baseDir, String name) throws IOException {
        // Both paths are made canonical, so "." and ".." parts and symbolic links are resolved
        // before the check. For base "/d/" and name "a/b.txt" the target is "/d/a/b.txt"; its
        // parent "/d/a" does not match, then "/d" does, so it is accepted.
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(baseDir + name).getCanonicalFile();
        // Walks up the target's parents; accepting only when one equals base keeps every accepted
        // file strictly below the base folder.
        for (File p = target.getParentFile(); p != null; p = p.getParentFile()) {
            if (p.equals(base)) return target;
        }
        // A name such as "../x" resolves to "/x", whose parents never reach "/d", so it ends here;
        // a name resolving to the base folder itself is rejected too.
        throw new IOException("invalid file name: " + name);
    }

    /**
     * 4자리 정수를 전송한다.
     * @param dos Output Stream
     * @param number 정수
     * @throws Exception 전송시 예외 발생
     */
    public void sendInt(DataOutputStream dos, int number) throws Exception {
        // Four bytes, low byte first: 300 is sent as 0x2C, 0x01, 0x00, 0x00, and -1 as four 0xff
        // bytes.
        byte[] bytes = new byte[4];
        bytes[0] = (byte)number;
        bytes[1] = (byte)(number >> 8);
        bytes[2] = (byte)(number >> 16);
        bytes[3] = (byte)(number >> 24);
        dos.write(bytes);
    }
    /**
     * 4자리 정수를 수신한다
     * @param dis Input Stream
     * @return 전송된 정수값
     * @throws Exception 수신시 예외 발생
     */
    public int receiveInt(DataInputStream dis) throws Exception {
    	// 4 bytes 를 먼저 수신한다.
    	byte[] buf = new byte[4];	
    	// readFully waits for all four bytes and throws EOFException if the stream ends first.
    	dis.readFully(buf);
    	
    	// 4 bytes 를 합쳐서 정수 한개로 만든다.
        int byte0 = (int)buf[0];
        byte0 &= 0x000000ff;
        int byte1 = (int)buf[1] << 8;
        byte1 &= 0x0000ff00;
        int byte2 = (int)buf[2] << 16;
        byte2 &= 0x00ff0000;
        // No mask is needed because shifting by 24 leaves only the top byte's bits, which also
        // carries the sign back, so -1 round-trips.
        int byte3 = (int)buf[3] << 24;
        return byte0 | byte1 | byte2 | byte3;
    }
    
    /**
     * 이미지 서버로 파일을 전송한다. 파일크기는 정수형을 넘어서는 안되고, 최대 2,147,483,647 bytes만 전송할 수 있다. 
     * @param fileName : 클라이언트 이미지 파일명(full path)
     */
    public void sendImage(String fileName) throws Exception {
		if((imageServerIP == null) || (imageServerIP.equals("")) || (imageServerPort == -1) ) 
			throw new Exception("undefined image server info.");

		File imageFile = new File(fileName);
		// Checked before connecting, so a missing file never opens a socket.
		if (!imageFile.exists()) throw new Exception("File not found.");
		
		Socket socket = new Socket(imageServerIP, imageServerPort);
		socket.setSoTimeout(10*1000);

		// 외부로 데이터를 출력하는 OutputStream객체	
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		// 외부로 부터 데이터를 입력받을수 있는 InputStream객체	
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		
		// Keeps only the base name: the last backslash is tried first, then the last slash, and
		// with neither the whole string is used.
		int pos = fileName.lastIndexOf('\\');
	        if (pos == -1)
	            pos = fileName.lastIndexOf('/');
		String sFileName = fileName.substring(pos+1);
	        
		// 파일서버 프로토콜 시작		
		dos.writeByte(1); // COMMAND
		// One file per request, followed by its name length in one byte and the name.
		dos.writeByte(1); // 파일개수
    	dos.writeByte(sFileName.getBytes().length); // 파일이름 크기 전송(<file_name> 크기)
    	dos.write(sFileName.getBytes()); // 파일명 전송(<file_name>)
		
    	// 파일 전송
    	int fileSize = (int)imageFile.length();
    	// Sent with sendInt, four bytes low byte first; the long file length is cast to int first.
    	sendInt(dos, fileSize); // 파일 사이즈 전송(<file_size>)
     
    	DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(imageFile)));
    	// The whole file is read into memory and sent in one write.
    	byte fileBytes[] = new byte[fileSize];
    	fis.readFully(fileBytes);
    	dos.write(fileBytes, 0, fileSize); // 파일 바디 전송(<file_body>)
    	dos.flush();

    	// The reply byte's value is discarded; the call only waits for it, up to the 10-second
    	// read timeout.
    	dis.readByte(); // 성공 리턴 1 byte 수신
    	try {
    		if (fis !=	null) fis.close();
    		if (dos != null)  dos.close();	
    		if (dis != null)  dis.close();	
    		if (socket !=	null) socket.close();	
    	} catch (Exception e) { }
    }
    
    /**
     * 이미지 서버의 지정한 디렉토리 번호로 파일을 전송한다. 파일크기는 정수형을 넘어서는 안되고, 최대 2,147,483,647 bytes만 전송할 수 있다. 
     * 파일 바디는 512 bytes 단위로 나누어 전송한다.
     * @param fileName : 클라이언트 이미지 파일명(full path)
     * @param dirNo : 파일을 저장할 서버의 디렉토리 번호
     */
    public void sendImage2Dir(String fileName, int dirNo) throws Exception {
		if((imageServerIP == null) || (imageServerIP.equals("")) || (imageServerPort == -1) ) 
			throw new Exception("undefined image server info.");

		File imageFile = new File(fileName);
		if (!imageFile.exists()) throw new Exception("File not found.");
		
		Socket socket = new Socket(imageServerIP, imageServerPort);
		// A 60-second read timeout, longer than the other transfer methods use.
		socket.setSoTimeout(60*1000);

		// 외부로 데이터를 출력하는 OutputStream객체	
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		// 외부로 부터 데이터를 입력받을수 있는 InputStream객체	
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		
		int pos = fileName.lastIndexOf('\\');
	        if (pos == -1)
	            pos = fileName.lastIndexOf('/');
		String sFileName = fileName.substring(pos+1);
	        
		// 파일서버 프로토콜 시작		
		dos.writeByte(4); // COMMAND
		dos.writeByte(1); // 파일개수
		// The target directory number goes in one byte, between the file count and the name
		// length.
		dos.writeByte(dirNo); // 파일을 저장할 디렉토리 번호
    	dos.writeByte(sFileName.getBytes().length); // 파일이름 크기 전송(<file_name> 크기)
    	dos.write(sFileName.getBytes()); // 파일명 전송(<file_name>)
		
    	// 파일 전송
    	int fileSize = (int)imageFile.length();
    	sendInt(dos, fileSize); // 파일 사이즈 전송(<file_size>)
       
    	DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(imageFile)));
    	
    	int bufferSize = 512;
    	byte chunk[] = new byte[bufferSize];
    	int readSize;
    	// read returns -1 at end of file, which ends the loop; each chunk of up to 512 bytes is
    	// flushed as soon as it is written.
    	while ((readSize = fis.read(chunk)) > 0) {
    		dos.write(chunk, 0, readSize);
    	    dos.flush();    		
    	}

    	// Waits for the single reply byte and ignores its value.
    	dis.readByte(); // 성공 리턴 1 byte 수신
    	try {
    		if (fis !=	null) fis.close();
    		if (dos != null)  dos.close();	
    		if (dis != null)  dis.close();	
    		if (socket !=	null) socket.close();	
    	} catch (Exception e) { }
    }
    
    /**
     * 파일 서버로 파일을 전송한다.
     * 내부적으로 파일 크기를 전송 시 integer byte 형태로 전송하기 때문에, 전송할 파일크기는 정수형을 넘어서지 않도록 한다.
     *최대 2,147,483,647 bytes 까지만 다룰 수 있다.
     * @param fileName : 클라이언트 파일명(full path)
     */
    public void sendFile(String fileName) throws Exception {
		if((fileServerIP == null) || (fileServerIP.equals("")) || (fileServerPort == -1) ) 
			throw new Exception("undefined file server info.");
		
		File imageFile = new File(fileName);
		if (!imageFile.exists()) throw new Exception("File not found.");
		
		Socket socket = new Socket(fileServerIP, fileServerPort);
		// 타이머를 설정했기 때문에 read나 write 명령을 수행하다가 오류가 발생하면 java.net.SocketTimeoutException 발생시킨다. 그러면 명령의 수행이 중지된다.
		socket.setSoTimeout(10*1000);

		// 외부로 데이터를 출력하는 OutputStream객체	
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		// 외부로 부터 데이터를 입력받을수 있는 InputStream객체	
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		
		int pos = fileName.lastIndexOf('\\');
        if (pos == -1)
            pos = fileName.lastIndexOf('/');
        String sFileName = fileName.substring(pos+1);
        
		// Same request as sendImage, but sent to the file server settings.
		dos.writeByte(1); // COMMAND
		dos.writeByte(1); // 파일개수
    		dos.writeByte(sFileName.getBytes().length); // 파일이름 크기 전송(<file_name> 크기)
    		dos.write(sFileName.getBytes()); // 파일명 전송(<file_name>)
    	
    		// 파일 사이즈가 컸을 때 문제가 발생할 수 있음
    		int fileSize = (int)imageFile.length();
    		// Same four-byte, low byte first layout that sendInt produces.
    		byte[] bytes1 = new byte[4];
    		bytes1[0] = (byte)fileSize;
    		bytes1[1] = (byte)(fileSize >> 8);
    		bytes1[2] = (byte)(fileSize >> 16);
    		bytes1[3] = (byte)(fileSize >> 24);
   		dos.write(bytes1);

    		// 바이트 배열을 만들어서, 한번에 write한다.
    		DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(imageFile)));
    		byte fileBytes[] = new byte[fileSize];
    		fis.readFully(fileBytes);
    		dos.write(fileBytes, 0, fileSize);
		dos.flush();
  		
    		// The reply byte is read only to wait for the server, and its value is not used.
    		dis.readByte(); // 성공 리턴 1 byte 수신
    		
    		
    		try {
    			if (fis !=	null)		fis.close();
    			if (dos != null)	dos.close();	
    			if (dis != null)	dis.close();	
    			if (socket !=	null) socket.close();	
    		} catch (Exception e) { }
    }
    
    /**
     * 그룹명을 지정하여 이미지 서버로 파일을 전송한다.
     * 그룹명의 길이는 10진수 4자리로 나누어 전송한다.
     * 내부적으로 파일 크기를 전송 시 integer byte 형태로 전송하기 때문에, 전송할 파일크기는 정수형을 넘어서지 않도록 한다.
     * 따라서, 최대 2,147,483,647 bytes 까지만 다룰 수 있다.
     * @param groupName : 그룹명
     * @param fileName : 클라이언트 이미지 파일명(full path)
     * @exception Exception
     */
    public void sendImageGroup(String groupName, String fileName) throws Exception {
    	// host name, port number를 모를 때
    	if (imageServerIP == null || imageServerIP.equals("") || imageServerPort == -1) {
    		// Checked before the file and the socket are touched.
    		throw new Exception("unknown image server info.");
    	}
    	
    	File imageFile = new File(fileName);
    	if (!imageFile.exists()) {
    		throw new Exception("File not found.");
    	}

		Socket socket = new Socket(imageServerIP, imageServerPort);
		socket.setSoTimeout(10*1000);

		// 외부로 데이터를 출력하는 OutputStream객체	
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		// 외부로 부터 데이터를 입력받을수 있는 InputStream객체	
		DataInputStream dis = new DataInputStream(socket.getInputStream());
			
		int pos = fileName.lastIndexOf('\\');
		if (pos == -1)
			pos = fileName.lastIndexOf('/');
		String sFileName = fileName.substring(pos+1);

		// Command 3 carries a group name before the file name.
		dos.writeByte(3); // COMMAND
		int groupLength = groupName.getBytes().length;
		// The group name's byte length goes out as four decimal digits, one byte each: 1234 gives
		// 1, 2, 3, 4, and 45 gives 0, 0, 4, 5. A length of 10000 or more makes the first byte 10
		// or larger.
		dos.writeByte(groupLength/1000);
		dos.writeByte((groupLength/100) % 10);
		dos.writeByte((groupLength/10 % 100) % 10);
		dos.writeByte((groupLength % 1000 % 100) % 10);
		dos.write(groupName.getBytes());
		dos.writeByte(sFileName.getBytes().length); // 파일이름 크기 전송(<file_name>)
		dos.write(sFileName.getBytes()); // 파일명 전송(<file_name>)

    	// 파일 사이즈가 컸을 때 문제가 발생할 수 있음
    	int fileSize = (int)imageFile.length();
    	// Size in the same low-byte-first layout as sendInt, followed by the whole file in one
    	// write.
    	byte[] bytes1 = new byte[4];
    	bytes1[0] = (byte)fileSize;
    	bytes1[1] = (byte)(fileSize >> 8);
    	bytes1[2] = (byte)(fileSize >> 16);
    	bytes1[3] = (byte)(fileSize >> 24);
    	dos.write(bytes1);
    	
    	// 바이트 배열을 만들어서, 한번에 write한다.
    	DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(imageFile)));
    	byte fileBytes[] = new byte[fileSize];
    	fis.readFully(fileBytes);
    	dos.write(fileBytes, 0, fileSize);
		dos.flush();
		// Waits for the single reply byte before closing; its value is not checked.
		dis.readByte(); // 성공 리턴 1 byte 수신	

    	try {
    		if (fis != null)	fis.close(); 
    		if (dos != null)	dos.close();	
    		if (dis != null)	dis.close();	
    		if (socket !=	null) socket.close();	
    	} catch (Exception e) { }
    }
    
    /**
     * Sets a local file server address, downloads directory number 1 with one subfolder into a
     * local folder, and prints any exception.
     */
    public static void main(String[] args) {
    	MiddlewareConnector mc = new MiddlewareConnector();
    	mc.setFileServerInfo("127.0.0.1", 7495);
    	try {
			mc.receiveFilesFromDir("c:/temp/to", 1, "user1");
		} catch (Exception e) { System.out.println(e); }
    }
}
