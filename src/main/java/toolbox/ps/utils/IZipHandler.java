/*
 * Receives a start signal, each entry's name with its bytes, and an end signal.
 */
package toolbox.ps.utils;

public interface IZipHandler {
	public void begin();
	public void item(String filename, byte[] content);
	public void end();
}
