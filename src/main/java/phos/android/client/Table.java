/*
 * Holds named rows of name/value columns and renders them as XML or as several JSON-like text
 * layouts, while keeping a running byte count of names and values. Rows are created with appendRow
 * and then filled by setColumn, which always writes into the newest row, so the two calls must be
 * made in that order. The table total and each row's own total move together as columns are added,
 * changed or removed. A cursor (currentRow) is shared by the first/last/next/previous getters. The
 * sort methods rebuild the row list by insertion and replace it.
 */
package phos.android.client;

import java.util.ArrayList;
import java.util.Iterator;

public class Table {
	/**
	 * Direction codes accepted by the sort methods: UP is ascending (or marked rows first in
	 * sortByStatus), DOWN is descending.
	 */
	private static final int UP = 1;
	private static final int DOWN = 2;
	
	private String tableName = null;
	private ArrayList<Row> rows = new ArrayList<Row>();
	/**
	 * Counts rows added by appendRow minus rows removed by removeRow. setColumn targets index
	 * numRow-1 and getXMLData loops up to numRow, so it must match rows.size().
	 */
	int numRow = 0;
	int currentRow = -1;
	/**
	 * Byte tally: table name plus 2, 1 per row, and for each column the name bytes plus 1 and the
	 * value bytes plus 1. For example, new Table("table") gives 5+1+1 = 7.
	 */
	int totalBytes = 0;
	
	public Table(String name) {
		tableName = name;
		// getBytes() here and below uses the platform default charset, so multi-byte text counts
		// more than its length.
		totalBytes += name.getBytes().length + 1;
		totalBytes++;
	}
	
	public void addColumn(int index, String name, String value) {
		String s = name.trim();
		// An empty value is stored as a single space, so it counts 1 byte and is never empty in
		// the output.
		if(value.equals("")) { value = " "; }
		// For example, name "1" and value "dsfjsdf" add (1+1)+(7+1) = 10 bytes to both the table
		// and the row totals.
		int addedBytes = (s.getBytes().length + 1) + (value.getBytes().length + 1);
		totalBytes += addedBytes;
		Row row = rows.get(index);
		row.totalBytes += addedBytes;
		row.addColumn(new Column(s, value));
	}
	
	public void appendRow() {
		numRow++;
		totalBytes++;
		rows.add(new Row());
	}
	
	/**
	 * Replaces the value of an existing column by name, or appends the column if the row lacks it.
	 * Unlike addColumn, the name is not trimmed and an empty value is not swapped for a space.
	 */
	public void changeColumn(int index, String name, String value) {
		Row row = rows.get(index);
		String beforeValue = row.getValue(name);
		if(beforeValue != null) {
			// Only the difference in value bytes is applied, because the name and its separator
			// are already counted. Changing " " to "1234" adds 3.
			totalBytes -= beforeValue.getBytes().length;
			totalBytes += value.getBytes().length;
			row.totalBytes -= beforeValue.getBytes().length;
			row.totalBytes += value.getBytes().length;
			row.setValue(name, value);
		} else {
			int addedBytes = (name.getBytes().length + 1) + (value.getBytes().length + 1);
			totalBytes += addedBytes;
			row.totalBytes += addedBytes;
			row.addColumn(new Column(name, value));
		}
	}
	
	public int getAllBytes() {
		return totalBytes;
	}
	
	public Row getFirstRow() {
		if(rows == null) { return null; }
		// currentRow를 0으로 설정한다.
		currentRow = 0;
		Row row = null;
		try { row = rows.get(currentRow); } catch(Exception e) { }
		return row;
	}
	
	public Row getLastRow() {
		if(rows == null) { return null; }
		// 현재 row를 설정한다.
		currentRow = rows.size() - 1;
		Row row = null;
		try { row = rows.get(currentRow); } catch(Exception e) { }
		return row;
	}
	
	public String getName() {
		return tableName;
	}
	
	public Row getNextRow() {
		Row row = null;
		if(rows != null) {
			// currentRow를 next로 설정한다.
			currentRow++;
			// Past the end the cursor is stepped back and null is returned, so repeated calls keep
			// returning null rather than running on.
			if(currentRow > (rows.size() - 1)) {
				currentRow--;
			} else {
				row = rows.get(currentRow);
			}
		}
		return row;
	}
	
	public int getNumRow() {
		return (rows == null) ? 0 : rows.size();
	}
	
	public Row getPreviousRow() {
		Row row = null;
		if(rows != null) {
			// 현재 row를 설정한다.
			currentRow--;
			// Before the start the cursor returns to 0 and null is returned.
			if(currentRow < 0) {
				currentRow++;
			} else {
				row = rows.get(currentRow);
			}
		}
		return row;
	}
	
	public Row getRow(int no) {
		Row row = null;
		if(rows != null) {
			int _numRow = getNumRow();
			if(no >= 0 && no <= _numRow - 1) {
				row = rows.get(no);
			}
		}
		return row;
	}
	
	/**
	 * Returns the live list. The sort methods assign a new list to this field, so a list fetched
	 * before sorting no longer shows the table's order.
	 */
	public ArrayList<Row> getRows() { return rows; }
	
	public String getXMLData() {		
		StringBuffer xmlData = new StringBuffer();
		xmlData.append(startTag(tableName));
		Row row = null;
		for(int i = 0; i < numRow; i++) {
			row = rows.get(i);
			if(row == null) { break; }
			xmlData.append("\t").append(startTag("row"));
			ArrayList<Column> columns = row.getColumns();
			Iterator<Column> itr = columns.iterator();
			while(itr.hasNext()) {
				Column element = itr.next();
				xmlData.append("\t\t").append(startTag(element.getName()));
				// & is replaced first, so the &lt; and &gt; produced next are not escaped a second
				// time.
				xmlData.append(element.getValue().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
				xmlData.append(endTag(element.getName()));
			}
			xmlData.append(endTag("row"));
		}
		xmlData.append(endTag(tableName));
		return xmlData.toString();
	}
	
	public String startTag(String src) {
		return "<" + src + ">";
	}
	public String endTag(String src) {
		return "</" + src + ">\n";
	}
	
	/**
	 * Demo that builds three rows, removes and changes some, and prints the byte total after each
	 * step.
	 */
	public static void main(String[] args) {
		Table t = new Table("table");
		
		System.out.println(t.getAllBytes());
		
		t.appendRow();
		t.setColumn("1", "dsfjsdf");
		t.setColumn("2", "asgfs");
		t.setColumn("3", "4et5f");
		t.setColumn("4", "nbr67");
		t.setColumn("5", " ");
		t.setColumn("6", "sdeg erg");
		
		System.out.println(t.getAllBytes());
		
		t.appendRow();
		t.setColumn("1", "78juy");
		t.setColumn("2", "45gd");
		t.setColumn("3", "9999");
		t.setColumn("4", "bnmbvcx");
		t.setColumn("5", "awe ");
		t.setColumn("6", "=-0987");
		
		System.out.println(t.getAllBytes());
		
		t.appendRow();
		t.setColumn("1", "164hdf");
		t.setColumn("2", "cnfhe");
		t.setColumn("3", "wnvp4o95");
		t.setColumn("4", "/.di");
		t.setColumn("5", "097g");
		t.setColumn("6", "   fgdsdeg erg");
		
		System.out.println(t.getAllBytes());
		
		t.removeRow(1);
		
		System.out.println(t.getAllBytes());

		ArrayList<Row> list = t.getRows();
		int i, _size;
		_size = list.size();
		Row r;
		for(i = 0; i < _size; i++) {
			r = list.get(i);
			System.out.println(r.getValue("1") + "\t" + r.getValue("2") + "\t" +
					r.getValue("3") + "\t" + r.getValue("4") + "\t" + r.getValue("5") + "\t" +
					r.getValue("6"));
		}
		
		t.changeColumn(0, "5", "1234");
		
		System.out.println(t.getAllBytes());
		
		_size = list.size();
		for(i = 0; i < _size; i++) {
			r = list.get(i);
			System.out.println(r.getValue("1") + "\t" + r.getValue("2") + "\t" +
					r.getValue("3") + "\t" + r.getValue("4") + "\t" + r.getValue("5") + "\t" +
					r.getValue("6"));
		}
		
		t.removeRow(0);
		System.out.println(t.getAllBytes());
		
		t.removeRow(0);
		System.out.println(t.getAllBytes());
	}
	
	/**
	 * Drops every comma, for example "1,234,5" becomes "12345". A null input gives "0", which
	 * parses to zero when sorting.
	 */
	private String removeComma(String src) {
		if(src != null) {
			String ret = "";
			int pos = src.indexOf(",");
			while(pos != -1) {
				ret += src.substring(0, pos);
				src = src.substring(pos + 1);
				pos = src.indexOf(",");
			}
			ret += src;
			return ret;
		} else {
			return "0";
		}		
	}
	
	/**
	 * Takes off the row's own tally plus the 1 byte that appendRow added for it.
	 */
	public void removeRow(int pos) {
		numRow--;
		Row row = rows.get(pos);
		totalBytes--;
		totalBytes -= row.totalBytes;
		rows.remove(pos);
	}
	
	/**
	 * Writes into the most recently appended row, so appendRow must be called first.
	 */
	public void setColumn(String name, String value) {
		String s = name.trim();
		if(value.equals("")) { value = " "; }
		int addedBytes = (s.getBytes().length + 1) + (value.getBytes().length + 1);
		totalBytes += addedBytes;
		Row row = rows.get(numRow-1);
		row.totalBytes += addedBytes;
		row.addColumn(new Column(s, value));
	}
	
	/**
	 * Insertion sort by the string value of one column, compared without regard to case. If
	 * columnName parses as an integer it is treated as a column index, otherwise as a column name.
	 * A missing value is treated as a single space.
	 */
	public void sort(String columnName, int method) {
		int _columnNo = -1;
		try {
			// 숫자 형태의 문자열인 경우.
			_columnNo = Integer.parseInt(columnName);
		} catch(NumberFormatException e) {	}
		
		int size = rows.size();
		if(size > 0) {
			ArrayList<Row> list = new ArrayList<Row>();
			// The first row seeds the result. Each later row is placed by scanning the rows
			// already placed.
			list.add(rows.get(0));
			for(int i = 1; i < size; i++) {
				Row row = rows.get(i);
				String value;
				if(_columnNo == -1) {
					value = row.getValue(columnName);
				} else {
					value = row.getValue(_columnNo);
				}		
				if(value == null) { value = " "; }
				value = value.toUpperCase();

				int _size = list.size();
				for(int j = 0; j < _size; j++) {
					Row temp = list.get(j);
					String comp;
					if(_columnNo == -1) {
						comp = temp.getValue(columnName);
					} else {
						comp = temp.getValue(_columnNo);
					}
					if(comp == null) { comp = " "; }
					comp = comp.toUpperCase();
					// With UP, values "b", "a", "c" go as follows. The list starts as [b]. "a"
					// compares B>A and is inserted at 0, giving [a,b]. "c" is below both A and B,
					// so it is appended when j reaches the last index, giving [a,b,c].
					int res = comp.compareTo(value);
					if(method == UP) {
						if(res > 0) {
							list.add(j, row);
							break;
						} else if(res == 0) {
							// A tie is inserted directly after the first equal entry found, not
							// after the last one.
							list.add(j + 1, row);
							break;
						} else if(res < 0) {
							if(j == (_size-1)) {
								list.add(row);
								break;
							}
						}
					} else if(method == DOWN) {
						if(res > 0) {
							if(j == (_size-1)) {
								list.add(row);
								break;
							}
						} else if(res == 0) {
							list.add(j + 1, row);
							break;
						} else if(res < 0) {
							list.add(j, row);
							break;
						}	
					}
				}
			}
			
			rows = list;
		}
	}
	
	/**
	 * Same insertion sort as sort, but the values are compared as floats once their commas are
	 * removed. A value that fails to parse counts as 0.
	 */
	public void sortByNumber(String columnName, int method) {
		int _columnNo = -1;
		try {
			// 숫자 형태의 문자열인 경우.
			_columnNo = Integer.parseInt(columnName);
		} catch(NumberFormatException e) {	}
		
		int size = rows.size();
		if(size > 0) {
			ArrayList<Row> list = new ArrayList<Row>();
			list.add(rows.get(0));
			for(int i = 1; i < size; i++) {
				Row row = rows.get(i);
				String rawValue;
				if(_columnNo == -1) {
					rawValue = row.getValue(columnName);
				} else {
					rawValue = row.getValue(_columnNo);
				}
				String plainValue = removeComma(rawValue);
				if(plainValue == null) { plainValue = " "; }
				float value = 0;
				try {
					// For example, "1,234" becomes "1234" and parses to 1234.0. A non-numeric
					// string keeps 0.
					value = Float.parseFloat(plainValue);
				} catch (Exception e) {
				}
				
				int _size = list.size();
				for(int j = 0; j < _size; j++) {
					Row temp = list.get(j);
					String rawComp;
					if(_columnNo == -1) {
						rawComp = temp.getValue(columnName);
					} else {
						rawComp = temp.getValue(_columnNo);
					}
					String plainComp = removeComma(rawComp);
					if(plainComp == null) { plainComp = " "; }
					float comp = 0;
					try {
						comp = Float.parseFloat(plainComp);
					} catch(Exception e) {
					}
					
					int res = 0;
					if(comp > value) {
						res = 1;
					} else if(comp < value) {
						res = -1;
					} else {
						res = 0;
					}
					if(method == UP) {
						if(res > 0) {
							list.add(j, row);
							break;
						} else if(res == 0) {
							list.add(j + 1, row);
							break;
						} else if(res < 0) {
							if(j == (_size-1)) {
								list.add(row);
								break;
							}
						}
					} else if(method == DOWN) {
						if(res > 0) {
							if(j == (_size-1)) {
								list.add(row);
								break;
							}
						} else if(res == 0) {
							list.add(j + 1, row);
							break;
						} else if(res < 0) {
							list.add(j, row);
							break;
						}	
					}
				}
			}
			rows = list;
		}
	}
	
	
	/**
	 * W_DEL 또는 M_DEL 값이 X인 row를 UP이면 앞쪽에, DOWN이면 뒤쪽에 둔다.
	 */
	public void sortByStatus(int method) {
		int size = rows.size();
		if(size > 0) {
			ArrayList<Row> list = new ArrayList<Row>();
			// The first row is kept without checking its status. Each later row is pushed to the
			// front or the back by its flags.
			list.add(rows.get(0));
			for(int i = 1; i < size; i++) {
				Row row = rows.get(i);
				String mdel = row.getValue("M_DEL");
				if(mdel == null) { mdel = " "; }
				mdel = mdel.toUpperCase();
				String wdel = row.getValue("W_DEL");
				if(wdel == null) { wdel = " "; }
				wdel = wdel.toUpperCase();
				if(method == UP) {
					if(wdel.equals("X") || mdel.equals("X")) {
						// Marked rows are inserted at index 0 in turn, so they end up in reverse
						// of their original order.
						list.add(0, row);
					} else {
						list.add(row);
					}
				} else if(method == DOWN) {
					if(wdel.equals("X") || mdel.equals("X")) {
						list.add(row);
					} else {
						list.add(0, row);
					}	
				}
			}
			rows = list;
		}
	}
	
	/**
	 * Builds a JavaScript object literal with unquoted keys and single-quoted strings, listing
	 * field names and rows as arrays of values. The column count and names come from the first row
	 * only, and each row is read by index up to that count. An empty table gives Cols:0, Rows:0,
	 * NoDataFound:true and empty lists.
	 */
	public String getAllData4Json() throws Exception {
		StringBuffer jsonText = new StringBuffer();
		StringBuffer columnName = new StringBuffer();
		Row row = null;
		int rowCount= rows.size();			// row 개수
		int numColumn = 0;							// column 개수
		
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
		
		jsonText.append("{isSysErr:false,SysErrNum:0,SysErrDesc:'',");
		jsonText.append("'row':{isErr:false,");
		
		for(int i=0; i<numColumn; i++) {
			
			Column column = row.getColumns().get(i);
			columnName.append("'");
			columnName.append(column.getName());
			columnName.append("'");
			
			if(i != (numColumn-1)) {
				columnName.append(",");
			}
		}
		
		StringBuffer data = new StringBuffer();
		for(int x=0; x<rowCount; x++) {
			if(x!=0) {
				data.append(",");
			}
			data.append("[");
			
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i!=0) {
					data.append(",");
				}
				String tempValue = _row.getValue(i);
				// Backslashes, double quotes and apostrophes get a backslash before them, and line breaks
				// become \r and \n, so the value stays one string literal.
				tempValue = tempValue.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("'", "\\\\'");
				tempValue = tempValue.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
				data.append("'");
				data.append(tempValue);
				data.append("'");
			}
			
			data.append("]");
		}
						
		if(rowCount > 0 ) {
			jsonText.append("NoDataFound:false,");
		} else {
			jsonText.append("NoDataFound:true,");
		}
		
		jsonText.append("Cols:");
		jsonText.append(numColumn);
		jsonText.append(",Rows:");
		jsonText.append(rowCount);
		jsonText.append(",Fields:[");
		jsonText.append(columnName.toString());
		jsonText.append("],Datas:[");
		jsonText.append(data.toString());
		jsonText.append("]}}");
		
		return jsonText.toString();
	}
	
	/*
	 * 컬럼명을 키로 하는 객체들의 JSON 배열을 만든다.
	 */
	public String getJson4Winia() throws Exception {
		// Produces a JSON array with one object per row. The keys are the first row's column
		// names, and the values are double-quoted strings with backslash, quote, CR and LF
		// escaped.
		StringBuffer jsonText = new StringBuffer();
		Row row = null;
		int rowCount= rows.size();			// row 개수
		int numColumn = 0;							// column 개수
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
		
		ArrayList<String> nameList = new ArrayList<String>();
		
		for(int i=0; i<numColumn; i++) {
			
			Column column = row.getColumns().get(i);
			nameList.add(column.getName());
		}
		
		StringBuffer data = new StringBuffer();
		for(int x=0; x<rowCount; x++) {
			if(x!=0) {
				data.append(",");
			}
			data.append("{");
			
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i!=0) {
					data.append(",");
				}
				String tempValue = _row.getValue(i);
				tempValue = tempValue.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
				tempValue = tempValue.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
				data.append("\"");
				data.append(nameList.get(i));
				data.append("\":\"");
				data.append(tempValue);
				data.append("\"");
			}
			
			data.append("}");
		}
		
		jsonText.append("[");
		jsonText.append(data.toString());
		jsonText.append("]");
		
		return jsonText.toString();
	}
	
	/**
	 * Returns only the comma-joined row arrays of double-quoted values, with no enclosing brackets
	 * or table name.
	 */
	public String getJsonData4Winia() throws Exception {

		Row row = null;
		int rowCount= rows.size();			// row 개수
		int numColumn = 0;							// column 개수
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
		
		ArrayList<String> nameList = new ArrayList<String>();
		
		for(int i=0; i<numColumn; i++) {
			
			Column column = row.getColumns().get(i);
			nameList.add(column.getName());
		}
		
		StringBuffer data = new StringBuffer();
		for(int x=0; x<rowCount; x++) {
			if(x!=0) {
				data.append(",");
			}
			data.append("[");
			
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i!=0) {
					data.append(",");
				}
				String tempValue = _row.getValue(i);
				tempValue = tempValue.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
				tempValue = tempValue.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
				data.append("\"");
				data.append(tempValue);
				data.append("\"");
			}
			
			data.append("]");
		}
				
		return data.toString();
	}

	/**
	 * Produces {"tableName":[...]} with lowercased keys taken from the first row. Values go
	 * through changeValue rather than newline escaping.
	 */
	public String getJsonData() throws Exception {

		StringBuffer jsonText = new StringBuffer();
		Row row = null;
		int rowCount= rows.size();			// row 개수
		int numColumn = 0;							// column 개수
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
						
		ArrayList<String> nameList = new ArrayList<String>();
		
		for(int i=0; i<numColumn; i++) {
			
			Column column = row.getColumns().get(i);
			nameList.add(column.getName().toLowerCase());
		}
		
		StringBuffer data = new StringBuffer();
		for(int x=0; x<rowCount; x++) {
			if(x!=0) {
				data.append(",");
			}
			data.append("{");
			
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i!=0) {
					data.append(",");
				}
				
				data.append("\"");
				data.append(nameList.get(i));
				data.append("\":\"");
				data.append(changeValue(_row.getValue(i)));
				data.append("\"");
			}
			
			data.append("}");
		}
		
		jsonText.append("{\""+getName()+"\":[");
		jsonText.append(data.toString());
		jsonText.append("]}");
		
		return jsonText.toString();
	}
	
	/**
	 * Same as getJsonData, except the table name key is left unquoted.
	 */
	public String getJsonData4WEB() throws Exception {

		StringBuffer jsonText = new StringBuffer();
		Row row = null;
		int rowCount= rows.size();			// row 개수
		int numColumn = 0;							// column 개수
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
						
		ArrayList<String> nameList = new ArrayList<String>();
		
		for(int i=0; i<numColumn; i++) {
			
			Column column = row.getColumns().get(i);
			nameList.add(column.getName().toLowerCase());
		}
		
		StringBuffer data = new StringBuffer();
		for(int x=0; x<rowCount; x++) {
			if(x!=0) {
				data.append(",");
			}
			data.append("{");
			
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i!=0) {
					data.append(",");
				}
				
				data.append("\"");
				data.append(nameList.get(i));
				data.append("\":\"");
				data.append(changeValue(_row.getValue(i)));
				data.append("\"");
			}
			
			data.append("}");
		}
		
		jsonText.append("{" + getName() + ":[");
		jsonText.append(data.toString());
		jsonText.append("]}");
		
		return jsonText.toString();
	}
	
	/**
	 * After backslashes and quotes are escaped, square and curly brackets become their full-width
	 * forms and line breaks are deleted rather than escaped. CRLF is removed before a lone LF, so
	 * a lone CR survives.
	 */
	public String changeValue(String value) {
		value = value.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
		value = value.replaceAll("\\[", "［");
		value = value.replaceAll("\\]", "］");
		value = value.replaceAll("\\{", "｛");
		value = value.replaceAll("\\}", "｝");
		value = value.replaceAll("\r\n", "");
		value = value.replaceAll("\n", "");
		
		return value;
	}
}
