/*
 * Runs HtmlParser over one HTML file or over every HTML file in a directory, renders each parse
 * result as text, and writes it out so that a later run can be compared with an earlier one. main
 * turns command-line flags into merge and analyze switches and a link-source bitmask, and the
 * constructor applies them to a single reused parser. view then drives parse, generateResult and
 * generateOutput for each file. These steps share state through fields: parse fills the parser's
 * parse info and the counters, generateResult turns that info into the result string, and
 * generateOutput reads result, so they must run in that order.
 */
package toolbox.ps.utils.viewers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import toolbox.misc.FileUtils;
import toolbox.misc.cli.OptionParseException;
import toolbox.misc.cli.Options;
import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.analyzers.NullAnalyzer;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LinkSourceType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.html.mergers.NullMerger;
import toolbox.ps.utils.StringUtils;

public class HtmlParseInfoViewer
{
	public static final String DEFAULT_URL = "http://www.base.com";
	
    /**
     * Accepts only regular files whose text after the last dot is htm, html or shtml in any case.
     * "a.Html" passes, while "readme" (no dot) and directories fail; because a dot is guaranteed,
     * generateOutput can cut the name at it.
     */
    public static boolean acceptFile(File f)
    {
        if (f.isFile())
        {
            String filename = f.getName();
            int dot = filename.lastIndexOf('.');
            if (dot >= 0)
            {
                String suffix = filename.substring(dot + 1);
                if (suffix.equalsIgnoreCase("HTM") || suffix.equalsIgnoreCase("HTML") ||
                        suffix.equalsIgnoreCase("SHTML"))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
	/**
	 * One parser serves every file; getParseInfo reflects only the most recent parse call.
	 */
	private HtmlParser parser = new HtmlParser();
	/**
	 * Passed unchanged into every ParseArgs; the constructor stores the link-source bitmask here
	 * under "link-source-type".
	 */
	private Map<String, Object> references = new HashMap<String, Object>();
	
	private int numFiles; // 文件数目
	private int numBytes; // 字节数目
	
	/**
	 * Text built by generateResult for the current file; it is overwritten for each file and read
	 * by generateOutput.
	 */
	private String result;

	/**
	 * Only disabled features are changed: a false merge or analyze swaps in the Null merger or
	 * analyzer, and otherwise the parser keeps what it was created with.
	 */
	public HtmlParseInfoViewer(boolean merge, boolean analyze, int linkSourceType)
	{
		if (!merge)
		{
			parser.setMerger(new NullMerger());			
		}
		if (!analyze)
		{
			parser.setAnalyzer(new NullAnalyzer());
		}
		references.put("link-source-type", linkSourceType);
	}
	
	public void view(String pathName, final String url, final String urlFilename)
	{
		long duration = 0;
		// The counters restart on every call. duration adds up only the time spent inside
		// parser.parse, not file reading or output.
		numFiles = 0;
		numBytes = 0;
		
		Map<String, String> map = new HashMap<String, String>();
		if (urlFilename != null)
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(urlFilename), "UTF-8"));
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						String[] parts = line.split("\\s*\\^\\s*");
						if (parts.length >= 2)
						{
							map.put(parts[0], parts[1]);
						}
					}
				}
				finally
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		
		File path = new File(pathName);
		if (path.isFile())
		{
			// if it's a real file
			if (acceptFile(path))
			{
				String filename = path.getName();
				System.out.println("processing file '" + filename + "'");
				
				String urlFromMap = map.get(filename);
				// The URL comes first from this file name's entry in the URL file, then from the
				// -url value, then from DEFAULT_URL.
				duration += parse(urlFromMap != null ? 
						urlFromMap : (url != null ? url : HtmlParseInfoViewer.DEFAULT_URL), path);
				
				generateResult();
				generateOutput(path, true);
			}
		}
		else if (path.isDirectory())
		{
			// if it's a directory
	        File[] files = path.listFiles(new FileFilter(){
	            @Override
	            public boolean accept(File f) {
	                return acceptFile(f);
	            }
	        });
	        
	        // 判断输出目录存在性
	        File outputDir = new File(path.getParent(), "result");
	        if (!outputDir.exists())
	        {
	        	outputDir.mkdir();
	        }
	        else
	        {
	        	outputDir = new File(path.getParent(), "new");
	        	if (!outputDir.exists())
	        	{
	        		outputDir.mkdir();
	        	}
	        	else
	        	{
	        		// 先清空
		        	for (File oldFile : outputDir.listFiles())
		        	{
		        		oldFile.delete();
		        	}
	        	}
	        }
	        
			// A RuntimeException from parse or generateOutput ends the loop, and the remaining
			// files are not processed.
			for (File file : files)
			{
				String filename = file.getName();
				System.out.println("processing file '" + filename + "'");
				
				String urlFromMap = map.get(filename);
				duration += parse(urlFromMap != null ? 
						urlFromMap : (url != null ? url : HtmlParseInfoViewer.DEFAULT_URL), file);
				
				generateResult();
				generateOutput(file, false);
			}
		}
		
		System.out.println("finished parsing " + numFiles + " file(s) with " + numBytes + " byte(s) in " + duration + "ms");
	}
	
	/**
	 * Reads the file into an array sized by fis.available(), times only the parser.parse call and
	 * returns that in milliseconds. The counters grow only after a successful parse, and any
	 * failure, including a missing file, is rethrown as RuntimeException.
	 */
	private long parse(String url, File file)
	{
		try
		{
			FileInputStream fis = new FileInputStream(file);
			try
			{
		        try
				{
					byte[] content = new byte[fis.available()];
					fis.read(content);
					
			        try {
			            long begin = System.currentTimeMillis();
			            ParseArgs parseArgs = new ParseArgs(
			                    url, null,
			                    content,
			                    0, content.length, 1, references);
			            parser.parse(parseArgs);
			            long end = System.currentTimeMillis();

			            ++numFiles;
			            numBytes += content.length;

			            return end - begin;
			        } catch (Exception ex) {
			            throw new RuntimeException(ex);
			        }
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
			finally
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}
	
    /**
     * Writes parseInfo.toString(), then each text segment under a numbered rule (%3d prints
     * segment 7 as "  7---"), its segment and guess types and its text. An END rule follows, then
     * every link of every segment, one per line.
     */
    private void generateResult()
    {
		HtmlParseInfo parseInfo = parser.getParseInfo();
		StringBuilder sb = new StringBuilder();
		sb.append(parseInfo.toString());
		
		sb.append("\nSEGMENTS:\n");
		String delimiter = "\n%3d------------------------------\n";
		List<TextSegment> segments = parseInfo.getTextSegments();
		for (int i = 0; i < segments.size(); i++)
		{
			TextSegment segment = segments.get(i);
			sb.append(String.format(delimiter, i));
			sb.append("SEGMENT_TYPE: " + segment.getSegmentType() + "GUESS_TYPE: " + segment.getGuessType() + "\n");
			sb.append(segment.getText());
		}
		sb.append("\nEND------------------------------\n");
		
		sb.append("\nLINKS:\n");
		for (TextSegment segment : segments)
		{
			for (ParsedLink link : segment.getLinks())
			{
				sb.append(link.toString()).append("\n");
			}
		}
		result = sb.toString();
    }
	
	// 判断指定的文件路径是否存在，若存在则备份
	private void generateOutput(File htmlFile, boolean isFile)
	{
		String htmlFilename = htmlFile.getName();
		int dot = htmlFilename.lastIndexOf('.');
		// Cuts the name at its last dot, so "news.index.html" gives prefix "news.index";
		// acceptFile ensures a dot exists.
		String htmlFilePrefix = htmlFilename.substring(0, dot);
		
		if (isFile)
		{
			// Single-file mode writes next to the HTML file: X.result on the first run. Later,
			// output that differs from X.result goes to X.result.new. A stale X.result.new is
			// deleted first, so a match leaves none behind.
			File resultFile = new File(htmlFile.getParent(), htmlFilePrefix + ".result");
			File newResultFile = new File(htmlFile.getParent(), htmlFilePrefix + ".result.new");
			File outputFile;
			if (!resultFile.exists())
			{
				// 直接写入该文件
				outputFile = resultFile;
			}
			else
			{
				// 先删除该旧文件，然后写入
				if (newResultFile.exists())
				{
					newResultFile.delete();
				}
				
				String oldResult = null;
				try
				{
					oldResult = FileUtils.readStringFromLocalFile(resultFile, "UTF-8");
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
				
				// When StringUtils.equalsIgnoreWhitespaceQuick reports a match, nothing is
				// written.
				if (StringUtils.equalsIgnoreWhitespaceQuick(result, oldResult))
				{
					// 相同，忽略
					return;
				}
				else
				{
					// 不同，写入另一个文件
					outputFile = newResultFile;
				}
			}
		
			try
			{
				FileUtils.saveStringToLocalFile(outputFile, result);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		else
		{
			// Directory mode uses the result and new directories that view prepared beside the
			// input directory.
			String parentPathName = htmlFile.getParentFile().getParent();
			File resultDir = new File(parentPathName, "result");
			File resultFile = new File(resultDir, htmlFilePrefix + ".result");
			// With no baseline yet, this output becomes the baseline in result.
			if (!resultFile.exists())
			{
				// 直接写入该文件
				try
				{
					FileUtils.saveStringToLocalFile(resultFile, result);
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
			else
			{
				String oldResult = null;
				try
				{
					oldResult = FileUtils.readStringFromLocalFile(resultFile, "UTF-8");
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
				
				if (StringUtils.equalsIgnoreWhitespaceQuick(result, oldResult))
				{
					// 相同，忽略
				}
				else
				{
					// On a difference, new receives a copy of the HTML file plus the baseline as
					// X.result and the fresh output as X.result.new, so the three can be compared
					// side by side.
					File newDir = new File(parentPathName, "new");
					
					File htmlFileCopy = new File(newDir, htmlFilename);
					//抄htmlFile到该文件
			        try {
			            // Errors while opening or copying the HTML file are ignored, and the two
			            // result files are still written.
			            FileChannel src = new FileInputStream(htmlFile).getChannel();
			            FileChannel dest = new FileOutputStream(htmlFileCopy).getChannel();
			            try {
				            dest.transferFrom(src, 0, src.size());
			            }
			            catch (IOException e)
			            {
			            	
			            }
						finally {
				            try {
								dest.close();
				            	src.close();
							} catch (IOException e) {
								// ignore
							}
						}
			        } catch (FileNotFoundException e) {
			        	
			        }
					
			        File oldResultFile = new File(newDir, htmlFilePrefix + ".result");
			        File newResultFile = new File(newDir, htmlFilePrefix + ".result.new");
			        try
					{
						FileUtils.saveStringToLocalFile(oldResultFile, oldResult);
						FileUtils.saveStringToLocalFile(newResultFile, result);
					}
					catch (IOException e)
					{
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
	
	public static void usage()
	{
		System.err.println("usage: java HtmlParseInfoViewer [-nomerge] [-noanalyze] [-url url] [-urlfile urlfile] path");
	}
	
	public static void main(String[] args)
	throws IOException, OptionParseException
	{
		Options opts = new Options();
		opts.withOption("nomerge", "nomerge");
		opts.withOption("noanalyze", "noanalyze");
		// link-source-type=0x7f
		// <a href>=0x1, frame=0x2, img=0x4, link=0x8, area=0x10, iframe=0x20
		opts.withOption("noa", "noa");
		opts.withOption("noframe", "noframe");
		opts.withOption("noiframe", "noiframe");
		opts.withOption("noimg", "noimg");
		opts.withOption("nolink", "nolink");
		opts.withOption("noarea", "noarea");
		opts.withOption("url", "url", "url").hasDefault();
		opts.withOption("urlfile", "urlfile", "urlfile").hasDefault();
		opts.parse(args);

		boolean merge = !opts.isOptSet("nomerge");
		boolean analyze = !opts.isOptSet("noanalyze");
		// Starts with every link source enabled and clears one bit for each -noX flag given. If
		// the constants hold the values listed in the comment above, -noimg turns 0x7f into 0x7b.
		int linkSourceType = LinkSourceType.ALL;
		if (opts.isOptSet("noa"))
		{
			linkSourceType &= ~LinkSourceType.A_HREF;
		}
		if (opts.isOptSet("noframe"))
		{
			linkSourceType &= ~LinkSourceType.FRAME_SRC;
		}
		if (opts.isOptSet("noiframe"))
		{
			linkSourceType &= ~LinkSourceType.IFRAME_SRC;
		}
		if (opts.isOptSet("noimg"))
		{
			linkSourceType &= ~LinkSourceType.IMG_SRC;
		}
		if (opts.isOptSet("nolink"))
		{
			linkSourceType &= ~LinkSourceType.LINK_HREF;
		}
		if (opts.isOptSet("noarea"))
		{
			linkSourceType &= ~LinkSourceType.AREA_HREF;
		}
		
		String url = opts.getStringOpt("url");
		String urlFilename = opts.getStringOpt("urlfile");
		String[] remains = opts.getRemains();
		// Exactly one path must remain after the options; otherwise usage is printed and the
		// process exits with status 1.
		if (remains == null || remains.length != 1)
		{
			usage();
			System.exit(1);
		}
		
		String path = remains[0];
		HtmlParseInfoViewer viewer = new HtmlParseInfoViewer(merge, analyze, linkSourceType);
		viewer.view(path, url, urlFilename);
		// Blocks on standard input before exiting, so the console stays open until input is
		// entered.
		System.in.read();
	}
}
