/*
 * Splits trimmed text into words at spaces, skipping runs of spaces, and returns the words one per
 * call until it returns null. position marks where the next search starts, and finished stops
 * further calls once the last word is out.
 */
package unnamed;

/**
 * Class that breaks a string into 'tokens'.
 * A token is characterized by a beginning and end
 * separated by spaces.
 */
public final class Tokenizer {

    /** True once the last word has been returned. */
    private boolean finished;
    
    /** The text that has been entered. */
    public String text;
    
    /** The location in the text to start checking. */
    private int position;
    
    public Tokenizer(String text) {
        finished = false;
        // text must be non-null. Trimming keeps leading or trailing spaces from producing empty
        // words.
        this.text = text.trim();
    }
        
    /**
     * Gets the next word from the current position.
     * 
     * @return the next <code>String</code> or <code>null</code>
     *  if the parsing is complete.
     */
    public final String nextWord() {
        
        if (finished) return null;
        
        int pos = text.indexOf(' ', position);
        
        // ignore multiple spaces in a row
        while (pos == position) {
            position++;
            pos = text.indexOf(' ', position);
        }
        
        if (pos > -1) {
            String ret = text.substring(position, pos);
            position = pos + 1;
            return ret;
        } else {
            finished = true;
            return text.substring(position);
        }
    }
    
}
