package report_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import jxl.FormulaCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs in a copy of example/ (target/work), as set in pom.xml
 */
public class MainTest {
	static final String VERSION = "1.0_to_2.0";

	/** Main keeps its state in statics, which live on between tests */
	@Before
	public void reset() {
		Main.urlList.clear();
		Main.apiList.clear();
		Main.hashTable.clear();
		Main.githash.clear();
		Main.publicApi.clear();
		Main.inhouseApi.clear();
		Main.packageName = "";
		Main.packageNumber = 2;
	}

	/** the cells of a row from column B on, but the formula column E, joined by '|' */
	static String row(Sheet sheet, int row) {
		StringBuilder sb = new StringBuilder();
		for (int col = 1; col < sheet.getColumns(); col++)
			if (col != 4)
				sb.append(col > 1 ? "|" : "").append(sheet.getCell(col, row).getContents());
		return sb.toString();
	}

	/** the Api entries as "package|symbol|type|change|effect|full signature" */
	static ArrayList<String> apis() {
		ArrayList<String> rows = new ArrayList<String>();
		for (Api api : Main.apiList)
			rows.add(api.getPackageName() + "|" + api.getShort_name() + "|" + api.getType() + "|"
					+ api.getChange() + "|" + api.getEffect() + "|" + api.getFull_name());
		return rows;
	}

	@Test
	public void writesSummaryApisAndTemplateSheets() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[] {VERSION});
		} finally {
			System.setOut(out);
		}
		// the package without a report is told of, and the run goes on
		assertTrue(printed.toString().contains("*&ERROR&* File not found :compat_reports/libgone/" + VERSION));

		Workbook book = Workbook.getWorkbook(new File("compat_reports/report_summary.xls"));
		assertEquals(Arrays.asList("Summary", "Incompatitable Apis", "Public", "Inhouse"), Arrays.asList(book.getSheetNames()));
		Sheet summary = book.getSheet("Summary");
		assertEquals("Git|Package|Verdict", row(summary, 1));
		// the git comes from pkg2git-map.list without its '#' note
		assertEquals("platform/libfoo|libfoo|incompatible", row(summary, 2));
		assertEquals("platform/libbar|libbar|compatible", row(summary, 3));
		assertEquals(4, summary.getRows());

		// libbar is compatible and has no rows; struct S's size change stands in two sections and is listed once
		Sheet apis = book.getSheet("Incompatitable Apis");
		assertEquals("Package|Symbol|Type|Change|Effect|Full Signature|Remark", row(apis, 1));
		String[] expected = {
			"libfoo|ns::g|function|Removed||ns::g ( int a )",
			"libfoo|S|struct|Field b has been added at the middle position of this structural type.|Layout of structure fields has been changed.|struct S",
			"libfoo|S|struct|Size of this type has been changed from 4 bytes to 16 bytes.|Fields may be incorrectly accessed by old client applications.|struct S",
			"libfoo|ns::f|function|Parameters list has been changed.|This may cause undefined reference linker error in old client applications.|ns::f ( int a )",
			"libfoo|C|class|Virtual method n has been added.|The layout of v-table has been changed.|class C",
			"libfoo|ns::h|function|Type of return value has been changed from int to long.|Caller may read a wrong value.|ns::h ( double x )",
			"libfoo|ns::k|function|Parameter c became passed in a register.|Old applications may pass it on the stack.|ns::k ( char c )",
			"libfoo|MAXV|const|The value of constant MAXV has been changed from 10 to 20.|Applications will pass an old value of this constant.|MAXV"};
		assertEquals(2 + expected.length, apis.getRows());
		for (int i = 0; i < expected.length; i++) {
			// the Remark column stays empty
			assertEquals(expected[i] + "|", row(apis, i + 2));
			// each formula looks up its own row's symbol, in Excel's 1-based rows
			assertEquals("IF(COUNTIF(Public!C1:C65536,C" + (i + 3) + ")>0.0,\"Public\",IF(COUNTIF(Inhouse!C1:C65536,C"
					+ (i + 3) + ")>0.0,\"Inhouse\",\"Internal\"))", ((FormulaCell) apis.getCell(4, i + 2)).getFormula());
		}

		// the template's column C from row 4 on, imported and read
		assertEquals(Arrays.asList("S", "ns::f"), Main.publicApi);
		assertEquals(Arrays.asList("MAXV", "ns::g"), Main.inhouseApi);
		assertEquals("ns::f", book.getSheet("Public").getCell(2, 4).getContents());
		assertEquals("ns::g", book.getSheet("Inhouse").getCell(2, 4).getContents());
		book.close();

		// without packages.list the run tells why it wrote no summary
		File list = new File("packages.list"), aside = new File("packages.list.aside");
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		assertTrue(list.renameTo(aside));
		System.setErr(new PrintStream(errors, true));
		try {
			Main.main(new String[] {VERSION});
		} finally {
			System.setErr(err);
			aside.renameTo(list);
		}
		assertTrue(errors.toString().contains("java.io.FileNotFoundException: packages.list"));
	}

	@Test
	public void readsTheFirstLinePairs() {
		Main.getKeyValues("<!-- kind:binary;verdict:incompatible;removed:3;tool_version:1.99 -->");
		assertEquals("incompatible", Main.hashTable.get("verdict"));
		assertEquals("3", Main.hashTable.get("removed"));
		assertEquals("1.99 -->", Main.hashTable.get("tool_version"));
	}

	@Test
	public void cutsASegmentAtTheNextFlaggedTagOrAtTheEndTag() {
		String page = "head<h2>Problem Summary</h2>summary" + Main.REMOVE_SYMBOLS_TAG + "removed" + Main.END_TAG
				+ Main.TYPE_HIGH_TAG + "types" + Main.END_TAG + Main.INTERFACE_HIGH_TAG + "symbols" + Main.END_TAG + "tail";
		Main.TAGS_TO_FIND = new boolean[Main.SYMBOLS_COUNT];
		Main.TAGS_TO_FIND[0] = true; // removed
		Main.TAGS_TO_FIND[2] = true; // interface_problems_high; type_problems_high is not flagged
		assertEquals("removed" + Main.END_TAG + Main.TYPE_HIGH_TAG + "types" + Main.END_TAG, Main.getContentForTags(page, 0));
		assertEquals("symbols", Main.getContentForTags(page, 2));
		// a tag that the page lacks gives the page up to its Problem Summary
		assertEquals("head", Main.getContentForTags(page, 7));
	}

	@Test
	public void parsesTheSymbolsOfASegment() {
		Main.packageName = "pkg";
		String table = "<div><table class='ptable'><tr><th>Change</th><th>Effect</th></tr>"
				+ "<tr><th>1</th><td>changed</td><td>breaks</td></tr></table></div>";
		Main.parseSegment("<span class='iname'>gone ( int a )</span>"
				+ "<span class='section'>[+] <span class='ttype'>union</span> U (1)</span>" + table
				+ "<span class='section'>[+] ns::f ( int a ) (1)</span>" + table
				+ "<span class='section'>[+] plain ( int a ) (1)</span>" + table
				+ "<span class='section'>[+] LIMIT (1)</span>" + table
				+ "<span class='section'>ns::old ( )</span>");
		// the same segment again adds nothing
		Main.parseSegment("<span class='section'>[+] LIMIT (1)</span>" + table);
		assertEquals(Arrays.asList(
				"pkg|gone|function|Removed||gone ( int a )",
				"pkg|U|union|changed|breaks|union U",
				"pkg|ns::f|function|changed|breaks|ns::f ( int a )",
				// a function without a namespace is a function too
				"pkg|plain|function|changed|breaks|plain ( int a )",
				"pkg|LIMIT|const|changed|breaks|LIMIT",
				// a section without a table of its own is a removed function
				"pkg|ns::old|function|Removed||ns::old ( )"), apis());
	}
}
