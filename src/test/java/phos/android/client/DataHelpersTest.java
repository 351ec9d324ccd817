package phos.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Table, Row, Structure, ParameterList and Util as callers use them. */
public class DataHelpersTest {

	// Rows of NAME, AMT, W_DEL.
	private static Table table(String... rows) {
		Table t = new Table("T");
		for (String row : rows) {
			String[] v = row.split("/", -1);
			t.appendRow();
			t.setColumn("NAME", v[0]);
			t.setColumn("AMT", v[1]);
			t.setColumn("W_DEL", v[2]);
		}
		return t;
	}

	private static String names(Table t) {
		StringBuilder s = new StringBuilder();
		for (Row r = t.getFirstRow(); r != null; r = t.getNextRow()) {
			s.append(r.getValue("name"));
		}
		return s.toString();
	}

	@Test
	public void sortsByTextNumberAndStatus() {
		Table t = table("b/10/X", "a/9/", "C/1,000/");
		t.sort("NAME", 1);
		assertEquals("abC", names(t));
		t.sort("NAME", 2);
		assertEquals("Cba", names(t));
		t.sortByNumber("AMT", 1);
		assertEquals("abC", names(t));
		t.sortByNumber("1", 2); // a column given by its number
		assertEquals("Cba", names(t));
		t.sortByStatus(1);
		assertEquals("bCa", names(t));
		t.sortByStatus(2);
		assertEquals("aCb", names(t));
	}

	@Test
	public void xmlAndJsonForms() throws Exception {
		Table t = table("a/x\"[1]/", "b/2/X");
		String xml = t.getXMLData();
		assertEquals("<T>\t<row>\t\t<NAME>a</NAME>\n\t\t<AMT>x\"[1]</AMT>\n\t\t<W_DEL> </W_DEL>\n</row>\n"
				+ "\t<row>\t\t<NAME>b</NAME>\n\t\t<AMT>2</AMT>\n\t\t<W_DEL>X</W_DEL>\n</row>\n</T>\n", xml);
		Table parsed = Util.parseXML(xml + "<NAME>c</NAME>", new String[] {"NAME", "W_DEL"}); // a record without W_DEL
		assertEquals("RESULT", parsed.getName());
		assertEquals("abc", names(parsed));
		assertEquals("X", parsed.getRow(1).getValue("W_DEL"));
		assertEquals(" ", parsed.getRow(2).getValue("W_DEL"));
		assertEquals("{\"T\":[{\"name\":\"a\",\"amt\":\"x\\\"［1］\",\"w_del\":\" \"},{\"name\":\"b\",\"amt\":\"2\",\"w_del\":\"X\"}]}",
				t.getJsonData());

		// An apostrophe, a backslash, markup and a line break stay inside their values.
		Table s = table("it's\\/a<&b/x\ny");
		xml = s.getXMLData();
		assertTrue(xml.contains("<AMT>a&lt;&amp;b</AMT>"));
		assertEquals("a<&b", Util.parseXML(xml, new String[] {"AMT"}).getRow(0).getValue("AMT"));
		assertTrue(s.getAllData4Json().endsWith("Datas:[['it\\'s\\\\','a<&b','x\\ny']]}}"));
		assertEquals("[{\"NAME\":\"it's\\\\\",\"AMT\":\"a<&b\",\"W_DEL\":\"x\\ny\"}]", s.getJson4Winia());
		assertEquals("{\"T\":[{\"name\":\"it's\\\\\",\"amt\":\"a<&b\",\"w_del\":\"xy\"}]}", s.getJsonData());
	}

	@Test
	public void byteCountsMatchTheWireFormat() {
		// A table: name + 0, row count, then each row's column count and name/value pairs + 0 (sendParam adds the 2 row-count bytes of a table past 127 rows).
		Table t = new Table("T");
		assertEquals(3, t.getAllBytes());
		for (int i = 0; i < 128; i++) {
			t.appendRow();
			t.setColumn("A", "1");
		}
		assertEquals(3 + 128 * (1 + 4), t.getAllBytes());
		Structure s = new Structure("S"); // name + 0, field count, pairs
		s.addParameter("K", "");
		assertEquals(3 + 4, s.getAllBytes());
		ParameterList p = new ParameterList();
		p.addInputParameter("ID", "7");
		p.addStructure(s);
		p.addTable(t);
		assertEquals(5 + 7 + 643, p.getAllBytes());
	}
}
