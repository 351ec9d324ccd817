/*
 * Gathers the parameters of one request in three lazily created lists: scalar name-value columns,
 * named Structures and named Tables. totalBytes adds up the byte size each added item contributes,
 * so getAllBytes can report the payload length. The add methods trim and record items. The get
 * methods search a list by name and return the first match, or null.
 */
package phos.android.client;

import java.util.ArrayList;


public class ParameterList {


    public ParameterList(){
    	totalBytes = 0;
        errorFlag = false;
    }

    /**
     * Both arguments must be non-null, since they are trimmed without a check. Example: type "INT"
     * and value " 7 " trim to "INT" and "7", adding 4 + 2 = 6 bytes.
     */
    public void addDynamicParameter(String type,String value)
    {
        String tmpName  = type.trim();
        String tmpValue = value.trim();
        // An empty or all-blank value is stored as a single space, so it still counts as 2 bytes.
        if ( tmpValue.equals("") == true ) {
        	tmpValue = " ";
        }
            // Each string counts its bytes in the platform default charset plus one, so the size
            // of non-ASCII text depends on that charset.
            totalBytes += tmpName.getBytes().length + 1;
            totalBytes += tmpValue.getBytes().length + 1;
        if ( scalar == null ) {
            scalar = new ArrayList<Column>();
        }
        scalar.add(new Column(tmpName,tmpValue));
    }
    
    public void addInputParameter(String name, String value){
        // A null name or value skips the parameter entirely and leaves totalBytes unchanged.
        if( name == null || value == null ) {
        	return;
        }
        String tmpName  = name.trim();
        String tmpValue = value.trim();
        if ( tmpValue.equals("") == true ) {
        	tmpValue = " ";
        }
	        totalBytes += tmpName.getBytes().length + 1;
	        totalBytes += tmpValue.getBytes().length + 1;
	        if( scalar == null ){
	            scalar = new ArrayList<Column>();
	        }
            scalar.add(new Column(tmpName,tmpValue));

    }
    
    public void addCommandParameter(String name, String value){
        if( name == null || value == null ) {
        	return;
        }
        String tmpName  = name.trim();
        String tmpValue = value.trim();
        if ( tmpValue.equals("") == true ) {
        	tmpValue = " ";
        }
        
        totalBytes += tmpName.getBytes().length + 1;
        totalBytes += tmpValue.getBytes().length + 1;
        if( scalar == null ){
            scalar = new ArrayList<Column>();
        }
        scalar.add(new Column(tmpName,tmpValue));
    }

    public void addSPParameter(String type,String value)
    {
        String tmpName  = type.trim();
        String tmpValue = value.trim();
        if ( tmpValue.equals("") == true ) {
        	tmpValue = " ";
        }
            totalBytes += tmpName.getBytes().length + 1;
            totalBytes += tmpValue.getBytes().length + 1;
        if ( scalar == null ) {
        	scalar = new ArrayList<Column>();
        }
        scalar.add(new Column(tmpName,tmpValue));
    }

    public void addStructure(Structure _structure){
    	if( _structure != null ) {
	    	// The structure's size is read now, so parameters added to it afterwards are not
	    	// counted here.
	    	totalBytes += _structure.getAllBytes();
	        if( structure == null ){
	            structure = new ArrayList<Structure>();
	        }
	        structure.add(_structure);
    	}
    }

    public void addTable(Table _table){
		if( _table != null ) {
	        totalBytes += _table.getAllBytes();
	        if( table == null ){
	            table = new ArrayList<Table>();
	        }
	        table.add(_table);
		}
    }


    protected int getAllBytes(){
        return totalBytes;
    }

    /**
     * Returns null rather than an empty list until the first addStructure call.
     */
    public ArrayList<Structure> getAllStructure() {
        return structure;
    }

    public ArrayList<Table> getAllTable() {
	    return table;

    }


    private boolean getError() {
        return errorFlag;
    }

    public ArrayList<Column> getScalar(){
        return scalar;
    }

    public Structure getStructure(String name){
		Structure temp;
		if( structure != null ) {
			int len = structure.size();
			for ( int i = 0; i < len ; i++ ) {
			    temp = structure.get(i);
				// The stored name is trimmed but the argument is compared exactly as given and
				// case-sensitively, so a name passed in as " A" can never match.
				if ((temp.getName().trim()).equals(name)) {
					return temp;
				}
			}
			return null;
		} else {
			return null;
		}
    }

    public Table getTable(String name) {
		Table temp;
		if( table != null ) {
			int len = table.size();
			for ( int i = 0; i < len; i++ ) {
			    temp = table.get(i);
				if ((temp.getName().trim()).equals(name)){
					return temp;
				}
			}
			return null;
		} else {
			return null;
		}
    }

    public String getValue(String name) {
    	
    	String result=null;
    	
		Column clm;
		if(scalar != null){
			int len = scalar.size();
			for ( int i = 0; i < len; i++ ) {
			    clm = scalar.get(i);
				// When several scalars share a name, the first one added wins. For example, after
				// two setQuery calls the first QUERY value is returned.
				if ((clm.getName().trim()).equals(name)) {
                    result = clm.getValue();
                    break;
				}
			}
		    return result;
		} else {
			return result;
		}
    }


    private void setError(){
        errorFlag = true;
    }

    /**
     * _query must be non-null. "QUERY" counts 5 + 1 bytes, so a 20-byte ASCII query adds 6 + 21 =
     * 27 bytes.
     */
    public void setQuery(String _query) {
        String tmpName  = "QUERY";
        String tmpValue = _query.trim();
        if ( tmpValue.equals("") == true ) {
        	tmpValue = " ";
        }
            totalBytes += tmpName.getBytes().length + 1;
            totalBytes += tmpValue.getBytes().length + 1;
        if ( scalar == null ) {
        	scalar = new ArrayList<Column>();
        }

        scalar.add(new Column(tmpName,tmpValue));
	}


    private ArrayList<Column>    scalar    = null;
    private ArrayList<Structure> structure = null;
    private ArrayList<Table>     table     = null;

    private int              totalBytes = 0;
    private boolean          errorFlag  = false;

}
