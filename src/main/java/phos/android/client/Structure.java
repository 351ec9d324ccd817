/*
 * Holds one named group of name-value parameters for a ParameterList. It tracks their count and
 * byte size in the same way ParameterList does for scalars.
 */
package phos.android.client;

import java.util.ArrayList;

public class Structure {
	private String name = null;
    private ArrayList<Column> scalar = null;
    int totalBytes = 0;
    int fieldCount = 0;
	public Structure(String name) {
		this.name = name;
        // name must be non-null. Example: name "HDR" gives 3 + 1, and the next increment makes 5
        // before any parameter is added.
        totalBytes = name.getBytes().length + 1;
        totalBytes++;
    }
	
	public void addParameter(String name, String value){
        String tmpName  = name.trim();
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
        fieldCount++;

    }

    public int getAllBytes(){
        return totalBytes;
    }
	
	public String getName(){
		return name;
	}
	
	public ArrayList<Column> getScalarData(){
        return scalar;
	}
	
    public String getValue(String name){
		Column clm;
		String result = null;
		if(scalar != null){
			int len = scalar.size();
			for ( int i = 0; i < len; i++ ) {
			    clm = scalar.get(i);
				// Matching is exact and case-sensitive. The first parameter with that name wins,
				// and null comes back if none matches or none was added.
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
    
}
