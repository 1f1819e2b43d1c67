/*
 * Wraps an error as plain text, taken from a given string or from a throwable's toString.
 */
package ms.loop.loopsdk.util;

public class LoopError {
    public String text = null;
    public LoopError(String text) {
        this.text = text;
    }

    public LoopError(Exception ex) {
        this.text = ex.toString();
    }

    public LoopError(Throwable t) {
        this.text = t.toString();
    }


    /**
     * Returns the stored text as is, so a null string given to the constructor comes back null.
     */
    @Override
    public String toString() {
        return text;
    }
}
