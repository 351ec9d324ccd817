/*
 * Holds one result row as an ordered list of named columns, which can be read by position or by
 * name and updated by name.
 */
package phos.android.client;

import java.util.ArrayList;

public class Row {
	private ArrayList<Column> columns = new ArrayList<Column>();
	int totalBytes = 0;
	
	public void addColumn(Column column) {
		columns.add(column);
	}
	
	public ArrayList<Column> getColumns() {
		return columns;
	}
		
	
	/**
	 * no must be a valid index. columns is never null, and ArrayList.get throws for an
	 * out-of-range index rather than returning null.
	 */
	public String getValue(int no) {
		String result="";
		if(columns != null){
			Column temp = columns.get(no);
			if ( temp == null) {
			    return result;
			} else {
				result = temp.getValue();
			    return result;
			}
		} else {
			return result;
	    }
	}

	public String getValue(String name) {
		String result=null;
		Column clm;
		if(columns != null){
			int len = columns.size();
			for ( int i = 0; i < len; i++ ) {
			    clm = columns.get(i);
				// This lookup ignores case. setValue below matches case-sensitively and updates
				// every column with that name, not only the first.
				if ((clm.getName().trim()).equalsIgnoreCase(name)) {
                    result = clm.getValue();
				    return result;
				}
			}
		    return result;
		} else {
			return result;
	    }
    }
	
	public void setValue(String name,String value) {
		int len = columns.size();
		Column temp;
		for ( int i = 0; i < len ; i++ ) {
		    temp = columns.get(i);
			if ((temp.getName().trim()).equals(name)) {
				temp.setValue(value);
			}
		}
	}
}
