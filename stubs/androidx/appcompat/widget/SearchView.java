// Stand-in for AndroidX AppCompat's SearchView (an AAR that is not served): a view with a query and its suggestions.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchView extends LinearLayout {
    public final List<CharSequence> suggestions = new ArrayList<>();
    private CharSequence query = "";

    public SearchView(Context context) {
        super(context);
    }

    public CharSequence getQuery() {
        return query;
    }

    /** Puts the suggestion at position into the query, as choosing it from the list does. */
    public void i(int position) {
        query = suggestions.get(position);
    }
}
