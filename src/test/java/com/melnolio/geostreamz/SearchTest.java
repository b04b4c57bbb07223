/*
 * Robolectric tests of the toolbar search: search() expands the search action, submits the query
 * and idles, and the results take the place of the current screen as a SearchResultsFragment. The
 * search covers whatever the drawer last opened: channels on the live screen, movies after
 * nav_movies.
 */
package com.melnolio.geostreamz;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.*;

public class SearchTest extends AppTestCase {
    private void search(String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view is expanded first so its SearchView is in place; setQuery with true
        // submits the query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        idle();
    }

    private TextView noResults() {
        return (TextView) current().getView().findViewById(R.id.textview_1);
    }

    @Test
    public void searchFromTheMenuListsMatchingChannelsOrMovies() throws Exception {
        startSignedIn();
        search("news");
        assertTrue(current() instanceof SearchResultsFragment);
        assertEquals(2, shownChannels().getCount());
        assertEquals("Metro News HD", nameAt(0));
        assertFalse(noResults().isShown());

        // A query with no match keeps the results screen and shows the message with the query in
        // quotes.
        search("weather");
        assertEquals("No results found for \"weather\"", noResults().getText().toString());
        assertTrue(noResults().isShown());

        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_movies));
        idle();
        search("road");
        assertEquals(1, shownChannels().getCount());
        assertEquals("The Long Road", nameAt(0));
    }

    @Test
    public void gridAndListSwitchTheResultsInPlace() throws Exception {
        startSignedIn();
        search("s");
        SearchResultsFragment results = (SearchResultsFragment) current();
        // Grid and list from the toolbar's own items keep the same results fragment and only
        // change how it lays out the results.
        activity.onMenuItemSelected(0, menuItem(R.id.action_list));
        idle();
        assertSame(results, current());
        assertTrue(shownChannels() instanceof ListView);
        activity.onMenuItemSelected(0, menuItem(R.id.action_grid));
        idle();
        assertSame(results, current());
        assertFalse(shownChannels() instanceof ListView);
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }
}
