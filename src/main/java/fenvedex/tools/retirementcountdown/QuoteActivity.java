package fenvedex.tools.retirementcountdown;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Vector;

/**
 * Shows the motivational quotes of InitializeData one at a time; Next steps on and wraps after the
 * last.
 */
public class QuoteActivity extends Activity {
    TextView quote, author;
    Vector quotes;
    int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote);
        quote = findViewById(R.id.quotetext);
        author = findViewById(R.id.quoteauthor);
        Button next = findViewById(R.id.nextquote);

        // The lists are static, one copy per process: fill them only once.
        if (InitializeData.getMQuotes().isEmpty()) {
            InitializeData.initializeData();
            InitializeData.setMotivationalQuotes();
        }
        quotes = InitializeData.getMQuotes();
        showQuote();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = (index + 1) % quotes.size();
                showQuote();
            }
        });
    }

    private void showQuote() {
        Quote q = (Quote) quotes.get(index);
        quote.setText(q.getQuote());
        author.setText(q.getAuthor());
    }
}
