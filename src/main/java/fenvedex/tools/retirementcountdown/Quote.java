package fenvedex.tools.retirementcountdown;

/**
 * A quote and its author, filled in by InitializeData.
 */
public class Quote {
    private String quote;
    private String author;

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getQuote() {
        return quote;
    }

    public String getAuthor() {
        return author;
    }
}
