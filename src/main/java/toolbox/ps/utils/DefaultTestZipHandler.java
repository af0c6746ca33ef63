/*
 * Counts tested files and mismatches. begin resets both counters; item compares one entry against
 * standardInfos and throws when no entry exists; end prints the totals and calls assertCondition.
 */
package toolbox.ps.utils;

public abstract class DefaultTestZipHandler extends AbstractTestZipHandler {
	protected int total;
	protected int error;
	
	public void begin() {
		total = 0;
		error = 0;
	}
	
	public void item(String filename, byte[] content) {
		total++;
		Object info = standardInfos.get(filename);
		if (info == null) {
			throw new RuntimeException("missing standard info for: '" + filename + "'");
		}
		System.out.print("testing file: '" + filename + "'... ");
		if (!compare(info, content)) {
			error++;
			System.out.println("error");
		} else {
			System.out.println("OK");
		}
	}
	
	public void end() {
		System.out.println(total + " file(s) with " + error + " file(s) error");
		assertCondition();
	}
}
