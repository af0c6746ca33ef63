/*
 * Ignores every callback and yields null; TagScanner uses one shared instance until a real handler
 * is set.
 */
package toolbox.ps.summary;

public class NullTagHandler implements TagHandler {

    @Override
    public void beginText(String text) {

    }

    @Override
    public void text(char tag, String text, int start, int end) {

    }

    @Override
    public void endText() {

    }

    @Override
    public String getFilteredText() {

        return null;
    }

}
