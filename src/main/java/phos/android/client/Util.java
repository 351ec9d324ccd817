package phos.android.client;

import java.util.ArrayList;

public class Util {
	public static String convert(String src) {
		try {
			// Re-decodes text whose bytes were read as ISO-8859-1 into KS C 5601. On any failure
			// the input is returned unchanged.
			src = new String(src.getBytes("8859_1"), "KSC5601"); 
		} catch(Exception e) {
		
		}
		return src;
	}
	
	/** Byte to unsigned integer.
	 * @param b		Byte to be converted.
	 * @return		Byte to unsigned integer.
	 */
	public static int unsignedByteToInt(byte b) {
		// The mask drops sign extension. Example: (byte)-1 gives 255.
		return (int)b & 0xFF;
	}
 
	/** Parses XML document with the tag name.
	 * @param xmlDoc	XML document to be parsed.
	 * @param columnName	Tag name.
	 * @return	Table instance contains parsing result.
	 */
	public static Table parseXML(String xmlDoc, String[] columnName) {
		String tableName = "RESULT";
		Table result = new Table(tableName);
		int columnCount = columnName.length;
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		int dataLen = 0;
		for(int i = 0; i < columnCount; i++) {
			ArrayList<String> temp = getValues(xmlDoc, columnName[i]);
			data.add(temp);
			// The row count comes from the first column's matches. A column with fewer values
			// leaves the rest of its rows empty.
			if(i == 0) { dataLen = temp.size(); }
		}
		for(int i = 0; i < dataLen; i++) {
			result.appendRow();
			for(int k = 0; k < columnCount; k++) {
				String name = columnName[k];
				String value = (i < data.get(k).size()) ? data.get(k).get(i) : "";
				result.setColumn(name, value);
			}
		}
		return result;
	}

	/** Collects the values of all elements with the tag name.
	 * @param xmlDoc	XML document to be parsed.
	 * @param tag	Tag name.
	 * @return	List of element values.
	 */
	private static ArrayList<String> getValues(String xmlDoc, String tag) {
		ArrayList<String> values = new ArrayList<String>();
		String startTag = "<" + tag + ">";
		// "<" + tag + ">" is 2 characters longer than the tag. Example: "NAME" gives 6 here and 7
		// for the closing tag.
		int sTagLen = tag.length() + 2;
		String endTag = "</" + tag + ">";
		int eTagLen = tag.length() + 3;
		int startPos;
		while((startPos = xmlDoc.indexOf(startTag)) >= 0) {
			startPos += sTagLen;
			// Takes the first closing tag after the cut, so nested same-name tags are not
			// supported. Only a bare "<tag>" without attributes matches.
			int endPos = xmlDoc.indexOf(endTag);
			if(endPos < 0) { break; }
			String value = xmlDoc.substring(startPos, endPos).trim().replaceAll("[\r]","")
					.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
			values.add(value);
			xmlDoc = xmlDoc.substring(endPos+eTagLen);
		}
		return values;
	}
}
