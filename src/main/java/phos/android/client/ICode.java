/*
 * Collects the integer and string codes the client shares: a protocol version, request codes for
 * each request kind, result and error codes, and per-database operation codes with separate UTF8
 * variants. Every field is a compile-time constant, so callers inline the values when they are
 * compiled and must be rebuilt after a change here. Values repeat across groups, so a code can
 * only be read once its group is known.
 */
package phos.android.client;

public interface ICode {

	/**
	 * VERSION shares 5 with SAPR3_CONNECTION_ERROR, and BYE shares 2 with SERVER_IS_BUSY. A switch
	 * that mixes these groups would not compile, because of duplicate case labels.
	 */
	public static final int VERSION 		= 5;
	public static final int BYE             = 2;
	public static final String STRING_TYPE 	= "1";
	public static final String STRING_INT 	= "2";

    /**
     * As a constant false, any if statement testing this flag is dropped at compile time, so
     * changing it means recompiling those callers.
     */
    public static final boolean useDispatcher = false;

	/**
	 * These request codes overlap the error codes that follow: 16 is both DATA_NOT_FOUND and
	 * BREQ_EXPORT, and 17 is both CODE_NOT_FOUND and XML_REQ_ALL.
	 */
	public static final int VERSION_UP      = 13;
	public static final int BREQ_ALL        = 14;
	public static final int CREQ_ALL        = 11;
	public static final int BREQ_TABLE      = 15;
	public static final int DATA_NOT_FOUND  = 16;
	public static final int CODE_NOT_FOUND  = 17;
	public static final int FIELD_ERROR     = 18;
	public static final int FUNCTION_INTERNAL_ERROR = 19;
	public static final int COMMAND_NOT_FOUND = 20;

    public static final int BREQ_EXPORT     = 16;

	/**
	 * The result codes in this block and in the one below lie between 0 and 15. WELL_EXECUTED and
	 * ERROR sit apart at 51 and 52.
	 */
	public static final int NOT_AUTHORIZED  = 4;
	public static final int WELL_EXECUTED 	= 51;
	public static final int XML_REQ_ALL     = 17;
	public static final int BODY_SIZE_IS_ZERO = 12;
	public static final int NO_MESSAGE      = 0;
	public static final int UNKNOWN_ERROR   = 1;
	public static final int PASSWORD_INCORRECT = 15;
	public static final int TOO_MANY_RESULT = 11;
	public static final int CREATE_PACKET_ERROR = 10;

    /**
     * CREQ codes 11 to 13 parallel BREQ 14 to 16 and XML_REQ 17 to 19, each in the order all,
     * table, export. Their UTF8 forms are 90, 98 and 99.
     */
    public static final int CREQ_TABLE      = 12;
    public static final int CREQ_EXPORT     = 13;

	public static final int SERVER_IS_BUSY  = 2;
	public static final int SERVER_NETWORK_ERROR  = 3;
	public static final int SAPR3_CONNECTION_ERROR = 5;
	public static final int REQUEST_CODE_ERROR  = 6;
	public static final int SERVER_INTERNAL_ERROR  = 7;
	public static final int UNKNOWN_LEGACY_SYSTEM = 8;
	public static final int RFC_INTERNAL_ERROR = 9;

	public static final int ERROR  = 52;



	/**
	 * The plain codes here run 31 to 39, but the UTF8 variants follow no fixed offset from them.
	 * For example, MSSQL_SQL_QUERY is 31 while its UTF8 form is 20, so each one must be looked up
	 * by name.
	 */
	public static final int MSSQL_SQL_QUERY     = 31;
	public static final int MSSQL_SQL_UPDATE    = 32;
	public static final int MSSQL_SP_QUERY      = 33;
	public static final int MSSQL_SP_UPDATE     = 34;
 	public static final int MSSQL_DYNAMIC_CALL_GET = 35;
	public static final int MSSQL_DYNAMIC_CALL_SET = 36;
	public static final int MSSQL_COMMAND_QUERY = 37;
	public static final int MSSQL_COMMAND_UPDATE = 38;
	public static final int MSSQL_DYNAMIC_SP_CALL = 39;
	public static final int MSSQL_SQL_UPDATE_UTF8 = 40;
	public static final int MSSQL_SP_UPDATE_UTF8 = 47;
 	public static final int MSSQL_DYNAMIC_CALL_GET_UTF8   = 48;
 	public static final int MSSQL_DYNAMIC_CALL_SET_UTF8   = 49;
 	public static final int MSSQL_SQL_QUERY_UTF8 = 20;
 	public static final int MSSQL_COMMAND_QUERY_UTF8    = 50;
	public static final int MSSQL_SP_QUERY_UTF8 = 44;
	public static final int MSSQL_COMMAND_UPDATE_UTF8    = 59;
	public static final int MSSQL_DYNAMIC_SP_CALL_UTF8 = 60;

	/**
	 * The plain codes fill 21 to 29 in the same operation order as the group above. Each UTF8 code
	 * is its plain code plus 60, so ORACLE_SP_QUERY 23 pairs with ORACLE_SP_QUERY_UTF8 83, even
	 * though they are declared in another order.
	 */
	public static final int ORACLE_SQL_QUERY    = 21;
	public static final int ORACLE_SQL_UPDATE   = 22;
	public static final int ORACLE_SP_QUERY     = 23;
	public static final int ORACLE_SP_UPDATE    = 24;
	public static final int ORACLE_DYNAMIC_CALL_GET = 25;
	public static final int ORACLE_DYNAMIC_CALL_SET = 26;
	public static final int ORACLE_COMMAND_QUERY = 27;
	public static final int ORACLE_COMMAND_UPDATE = 28;
	public static final int ORACLE_DYNAMIC_SP_CALL = 29;
	public static final int ORACLE_SP_QUERY_UTF8 = 83;
	public static final int ORACLE_SP_UPDATE_UTF8 = 84;
	public static final int ORACLE_DYNAMIC_CALL_GET_UTF8 = 85;
	public static final int ORACLE_DYNAMIC_CALL_SET_UTF8 = 86;
	public static final int ORACLE_SQL_QUERY_UTF8 = 81;
	public static final int ORACLE_COMMAND_QUERY_UTF8 = 87;
	public static final int ORACLE_SQL_UPDATE_UTF8 = 82;
	public static final int ORACLE_COMMAND_UPDATE_UTF8 = 88;
	public static final int ORACLE_DYNAMIC_SP_CALL_UTF8 = 89;

 	public static final int ORACLE_DYNAMIC_SP_CALL_GET_UTF8   = 58;
 public static final int WEB_CLIENT		    = 31;


 public static final int XML_REQ_TABLE   = 18;
 public static final int XML_REQ_EXPORT  = 19;



  	public static final int PROFRAME_DYNAMIC_CALL = 75;
  	public static final int PROFRAME_DYNAMIC_CALL_MULTI = 76;
  	public static final int DOMINO_API_DYNAMIC_CALL_GET	= 73;
     public static final int PROFRAME_DYNAMIC_CALL_4IPHONE = 79;
     public static final int PROFRAME_DYNAMIC_CALL_MULTI_4IPHONE = 80;
     public static final int DOMINO_API_DYNAMIC_CALL_GET_4IPHONE = 77;
     public static final int DOMINO_API_DYNAMIC_CALL_SET_4IPHONE = 78;
     public static final int DOMINO_API_DYNAMIC_CALL_SET = 74;
	public static final int AS400_SQL_QUERY	    = 41;
	public static final int AS400_SQL_UPDATE    = 42;
	public static final int AS400_RPG       	= 43;
	public static final int AS400_DYNAMIC_CALL_GET = 45;
	public static final int AS400_DYNAMIC_CALL_SET = 46;

  	/**
  	 * DOMINO_SQL_QUERY equals WELL_EXECUTED at 51, and DOMINO_SQL_UPDATE equals ERROR at 52.
  	 */
  	public static final int DOMINO_SQL_QUERY         = 51;
  	public static final int DOMINO_SQL_UPDATE        = 52;
  	public static final int DOMINO_DYNAMIC_CALL_GET  = 53;
  	public static final int DOMINO_DYNAMIC_CALL_SET  = 54;
  	public static final int DOMINO_COMMAND_QUERY     = 55;
  	public static final int DOMINO_COMMAND_UPDATE    = 56;
  	public static final int DOMINO_DYNAMIC_SP_CALL   = 57;

  	public static final int MYSQL_SQL_QUERY         = 61;
  	public static final int MYSQL_SQL_UPDATE        = 62;
  	public static final int MYSQL_SP_QUERY          = 63;
  	public static final int MYSQL_SP_UPDATE         = 64;
  	public static final int MYSQL_DYNAMIC_CALL_GET  = 65;
  	public static final int MYSQL_DYNAMIC_CALL_SET  = 66;
  	public static final int MYSQL_COMMAND_QUERY     = 67;
  	public static final int MYSQL_COMMAND_UPDATE    = 68;
  	public static final int MYSQL_DYNAMIC_SP_CALL   = 69;

	/**
	 * This group has no SP query or SP update codes, so its seven operations fill 91 to 97.
	 */
	public static final int DB2_SQL_QUERY = 91;
	public static final int DB2_SQL_UPDATE = 92;
	public static final int DB2_DYNAMIC_CALL_GET = 93;
	public static final int DB2_DYNAMIC_CALL_SET = 94;
	public static final int DB2_COMMAND_QUERY = 95;
	public static final int DB2_COMMAND_UPDATE = 96;
	public static final int DB2_DYNAMIC_SP_CALL = 97;

	public static final int CREQ_ALL_UTF8   = 90;
	public static final int CREQ_TABLE_UTF8 = 98;
	public static final int CREQ_EXPORT_UTF8= 99;


}
