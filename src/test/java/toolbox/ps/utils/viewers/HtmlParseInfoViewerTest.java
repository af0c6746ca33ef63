/*
 * Tests HtmlParseInfoViewer as a baseline tool. The first view of a file or folder writes .result
 * files. Later views write new output only where the result changed: p.result.new beside a single
 * file, or a "new" folder beside a folder, which is emptied once all results match again. Other
 * tests run main with options that drop link kinds, merging, analysis and URL sources, and check
 * the printed usage and the refused arguments. The helpers read and write files as UTF-8.
 */
package toolbox.ps.utils.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import toolbox.misc.cli.OptionParseException;

public class HtmlParseInfoViewerTest
{
	private static final String PAGE_ONE = "<html><head><title>Page one</title></head><body><p>First version of the text.</p></body></html>";
	private static final String PAGE_TWO = "<html><head><title>Page two</title></head><body><p>Second version of the text.</p></body></html>";
	/**
	 * Holds one each of a, link, img, iframe and area, so each -no option can be checked against
	 * its own kind.
	 */
	private static final String LINKS = "<html><head><title>Links</title><link rel=\"stylesheet\" href=\"http://www.base.com/s.css\"></head>"
		+ "<body><p>Some text with <a href=\"http://www.base.com/next.html\">next page</a> in it.</p>"
		+ "<img src=\"http://www.base.com/pic.jpg\" width=\"20\" height=\"20\"><iframe src=\"http://www.base.com/if.html\"></iframe>"
		+ "<map><area href=\"http://www.base.com/area.html\"></map></body></html>";
	private static final String FRAMES = "<html><head><title>Frames</title></head><frameset cols=\"50%,50%\">"
		+ "<frame src=\"http://www.base.com/left.html\"><frame src=\"http://www.base.com/right.html\"></frameset></html>";
	// merged into one segment by GeneralMerger, two segments without it
	private static final String BLOCKS = "<html><head><title>Blocks</title></head><body><div>alpha text<center>beta text</center></div></body></html>";

	/**
	 * Gives a new empty folder to each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testSingleFileBaseline() throws Exception
	{
		// The result name is the page name with its extension replaced by .result.
		File page = write(new File(tmp.getRoot(), "p.html"), PAGE_ONE);
		File result = new File(tmp.getRoot(), "p.result");
		File newResult = new File(tmp.getRoot(), "p.result.new");

		view(page);
		assertTrue(read(result).contains("TITLE: Page one"));
		assertTrue(read(result).contains("First version of the text."));

		view(page);
		// An unchanged page on the second run must leave no .result.new.
		assertFalse("same result must write nothing", newResult.exists());

		write(page, PAGE_TWO);
		view(page);
		assertTrue(read(newResult).contains("Second version of the text."));
		assertTrue("baseline kept", read(result).contains("TITLE: Page one"));
		// The sorted listing proves no other file was created.
		assertEquals(Arrays.asList("p.html", "p.result", "p.result.new"), list(tmp.getRoot()));
	}

	@Test
	public void testFolderBaseline() throws Exception
	{
		File pages = tmp.newFolder("pages");
		write(new File(pages, "a.html"), PAGE_ONE);
		// Only .html and .htm pages get results, which go into a sibling "result" folder;
		// notes.txt is skipped.
		File b = write(new File(pages, "b.htm"), PAGE_ONE.replace("one", "bee"));
		write(new File(pages, "notes.txt"), "not a page");
		File resultDir = new File(tmp.getRoot(), "result");
		File newDir = new File(tmp.getRoot(), "new");

		view(pages);
		assertEquals(Arrays.asList("a.result", "b.result"), list(resultDir));
		assertTrue(read(new File(resultDir, "b.result")).contains("TITLE: Page bee"));
		assertFalse(newDir.exists());

		write(b, PAGE_TWO);
		view(pages);
		// For a changed page, "new" holds a copy of the page, a copy of its baseline and the new
		// result.
		assertEquals(Arrays.asList("b.htm", "b.result", "b.result.new"), list(newDir));
		assertEquals(PAGE_TWO, read(new File(newDir, "b.htm")));
		assertEquals(read(new File(resultDir, "b.result")), read(new File(newDir, "b.result")));
		assertTrue(read(new File(newDir, "b.result.new")).contains("TITLE: Page two"));
		assertTrue(read(new File(resultDir, "b.result")).contains("TITLE: Page bee"));

		// back to the baseline: "new" is emptied
		write(b, PAGE_ONE.replace("one", "bee"));
		view(pages);
		// "new" must still exist; if it were gone, list would get null and Arrays.sort would
		// throw.
		assertEquals(Arrays.<String>asList(), list(newDir));
	}

	@Test
	public void testLinkSourceOptions() throws Exception
	{
		File links = write(new File(tmp.getRoot(), "links.html"), LINKS);
		// Links print as url<KIND:SOURCE>, with anchor text in brackets first, as in the next-page
		// check below.
		String r = runMain(links, "-noa", "-nolink", "-noiframe");
		assertFalse(r.contains(":A_HREF>"));
		assertFalse(r.contains("LINK_HREF"));
		assertFalse(r.contains("IFRAME_SRC"));
		assertTrue(r.contains("http://www.base.com/pic.jpg<NORMAL_LINK:IMG_SRC>"));
		assertTrue(r.contains("http://www.base.com/area.html<NORMAL_LINK:AREA_HREF>"));

		r = runMain(links, "-noimg", "-noarea");
		assertFalse(r.contains("IMG_SRC"));
		assertFalse(r.contains("AREA_HREF"));
		assertTrue(r.contains("[next page]http://www.base.com/next.html<NORMAL_LINK:A_HREF>"));
		assertTrue(r.contains("http://www.base.com/s.css<NORMAL_LINK:LINK_HREF>"));
		assertTrue(r.contains("http://www.base.com/if.html<FRAME_LINK:IFRAME_SRC>"));

		File frames = write(new File(tmp.getRoot(), "frames.html"), FRAMES);
		// Frame links are listed by default; -noframe removes them.
		assertTrue(runMain(frames).contains("http://www.base.com/left.html<FRAME_LINK:FRAME_SRC>"));
		assertFalse(runMain(frames, "-noframe").contains("FRAME_SRC"));
	}

	@Test
	public void testMergeAnalyzeAndUrlOptions() throws Exception
	{
		File page = write(new File(tmp.getRoot(), "blocks.html"), BLOCKS);
		String r = runMain(page, "-url", "http://u.org/p.html");
		assertTrue(r.contains("URL: http://u.org/p.html\n"));
		assertTrue(r.contains("LANGUAGE: ENGLISH"));
		// Segment lines start with "  N---"; no index 1 means the page came out as a single
		// segment.
		assertTrue(r.contains("  0---"));
		assertFalse(r.contains("  1---"));

		// the urlfile entry for the file name wins over -url; the file is read as UTF-8
		File urlFile = write(new File(tmp.getRoot(), "urls.txt"),
				"other.html ^ http://o.org/\nblocks.html ^ http://v.org/\u9875.html\n");
		// The urlfile holds one "name ^ url" entry per line; with -nomerge and -noanalyze the
		// language is UNKNOWN and a second segment appears.
		r = runMain(page, "-nomerge", "-noanalyze", "-url", "http://u.org/p.html", "-urlfile", urlFile.getPath());
		// The result is read back as UTF-8, so the non-ASCII URL only matches if the viewer also
		// wrote it as UTF-8.
		assertTrue(r.contains("URL: http://v.org/\u9875.html\n"));
		assertTrue(r.contains("LANGUAGE: UNKNOWN"));
		assertTrue(r.contains("  1---"));
	}

	@Test
	public void testNoPathPrintsUsage() throws Exception
	{
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// Runs in a child JVM on the same classpath so its exit status can be checked.
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				HtmlParseInfoViewer.class.getName(), "-nomerge");
		// Merges stderr into stdout so the usage text is caught on either stream.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		p.getOutputStream().close();
		// Reads all output before waitFor, so a full pipe buffer cannot stall the child.
		String out = new String(readAll(p.getInputStream()), "UTF-8");
		assertEquals(1, p.waitFor());
		assertTrue(out, out.startsWith("usage: java HtmlParseInfoViewer"));
	}

	@Test
	public void testBadOptionsAreRefused() throws Exception
	{
		// An unknown option, and -url given last with no value after it.
		for (String[] args : new String[][] { { "-bogus", "p.html" }, { "-noa", "p.html", "-url" } })
		{
			try
			{
				// These arguments must throw OptionParseException; a normal return fails the test.
				HtmlParseInfoViewer.main(args);
				fail(Arrays.toString(args));
			}
			catch (OptionParseException e)
			{
			}
		}
	}

	private static void view(File path)
	{
		// Each call builds a new viewer, so runs are linked only by the files on disk.
		new HtmlParseInfoViewer(true, true, 0x7f).view(path.getPath(), null, null);
	}

	/** Runs main on a fresh baseline and returns the .result it writes. */
	private static String runMain(File page, String... options) throws Exception
	{
		String name = page.getName();
		File result = new File(page.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".result");
		// Deleting the old baseline makes main write .result again instead of .result.new; for
		// example, links.html maps to links.result.
		result.delete();
		// The page path goes after all options.
		String[] args = Arrays.copyOf(options, options.length + 1);
		args[options.length] = page.getPath();
		InputStream in = System.in;
		// An empty stdin means any read gets end of input at once; the real stream is restored
		// even if main throws.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try
		{
			HtmlParseInfoViewer.main(args);
		}
		finally
		{
			System.setIn(in);
		}
		return read(result);
	}

	private static List<String> list(File dir)
	{
		String[] names = dir.list();
		// Sorted so comparisons do not depend on the order the file system lists names in.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private static File write(File f, String s) throws Exception
	{
		OutputStream out = new FileOutputStream(f);
		try
		{
			out.write(s.getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
		return f;
	}

	private static String read(File f) throws Exception
	{
		InputStream in = new FileInputStream(f);
		try
		{
			return new String(readAll(in), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops at end of stream, where read returns -1.
		for (int n; (n = in.read(buf)) > 0;)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
