/*
 * Drives the football screens through the app's own UI under Robolectric on a 360×1600 dp screen:
 * each test logs in, builds the main tab screen, then reaches a page by a click, a tab selection
 * or a stored route. page polls the activity's fragment tree, descending into the child managers
 * of added fragments, until a fragment of the wanted type has its view. expect then polls that
 * view's collected text until every bracketed row is present. start must run before any page
 * lookup, because the main screen is built only once the session and any earlier route are in
 * place.
 */
package com.norvefen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.leaderboard.LeaderBoardActivity;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.maintab.MainTab;
import com.norvefen.matches.MatchTabs;
import com.norvefen.matches.ScheduleFragment;
import com.norvefen.matches.SeasonFragment;
import com.norvefen.matches.StandingsFragment;
import com.norvefen.matches.TopScorersFragment;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.news.cards.NewsListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/** The match schedule and results, standings and top scorers, the fan leaderboard. */
@Config(qualifiers = "w360dp-h1600dp")
public class FootballJobsTest extends AppTest {

    /** Logs Budi in and opens the main screen, which follows any route set before. */
    private AppToolbar start() {
        // The login happens before the activity is built, so the screen starts with a session
        // already present.
        login("081234567890", "123456");
        return Robolectric.buildActivity(AppToolbar.class).setup().get();
    }

    /** The live page of this type under the fragment manager (or its pages' own managers). */
    private <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // A one-element array lets the lambda given to await hand the found fragment back, since
        // captured locals must be effectively final.
        final Object[] page = new Object[1];
        // find gives null until the fragment's view exists, so the search is repeated until a page
        // attached later by a pager or tab appears.
        await(() -> (page[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null);
        return type.cast(page[0]);
    }

    /**
     * Depth-first search in list order: a fragment of the type counts only once its view is
     * created, otherwise its child fragments are searched. An empty list or no match gives null.
     */
    private static Fragment find(java.util.List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.getView() != null) return f;
            // Only added fragments have their child manager searched, so detached fragments are
            // skipped.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Waits until the view shows all these texts; the failure tells what it shows. */
    private void expect(View view, String... shown) {
        try {
            await(() -> {
                // A single missing text keeps the wait going; all of them must show at the same
                // time.
                for (String s : shown) if (!texts(view).contains(s)) return false;
                return true;
            });
        } catch (AssertionError e) {
            // The failure is rethrown with the view's current text, and the original error is kept
            // as the cause.
            throw new AssertionError("shown: " + texts(view), e);
        }
    }

    @Test
    public void matchCardOpensScheduleWithScoresOfPlayedMatches() {
        AppToolbar main = start();
        ((ViewGroup) ((HorizontalScrollView) main.findViewById(R.id.tabHeader)).getChildAt(0))
                .getChildAt(MainTab.TAB_ORDER.indexOf(MainTab.News)).performClick();
        // The header's first child holds one view per tab in TAB_ORDER order, so the News tab is
        // clicked by its index in that list, and the feed page then arrives asynchronously.
        NewsListFragment news = page(main, NewsListFragment.class);
        // The schedule button is clicked only after its label renders, which shows the feed has
        // loaded.
        await(() -> texts(news.getView()).contains("Lihat Jadwal"));
        news.getView().findViewById(R.id.btnSeeSchedule).performClick();
        MatchTabs tabs = next(MatchTabs.class);
        // The schedule sits inside MatchTabs, so the search starts at that activity's fragments.
        ScheduleFragment schedule = page(tabs, ScheduleFragment.class);
        // Played matches show their score, the coming ones their kick-off.
        expect(schedule.getView(), "[Pekan 1][Arema FC][2][1][Garuda Bandung]", "[Pekan 2][Penyu Denpasar][0][3][Arema FC]",
                "[Pekan 3][Arema FC][19:00 WIB]");
    }

    @Test
    public void seasonTabShowsStandingsAndTopScorersOfTheCompetition() {
        start();
        // Here MatchTabs is built directly; start only provides the login.
        MatchTabs tabs = Robolectric.buildActivity(MatchTabs.class).setup().get();
        ((android.support.design.widget.TabLayout) tabs.findViewById(R.id.tabHeader)).getTabAt(1).select();
        // Tab 1 brings in the season page, whose standings live in its child fragment manager,
        // which find reaches.
        StandingsFragment standings = page(tabs, StandingsFragment.class);
        // Each bracketed group is one table row's cells in order, as texts joins them.
        expect(standings.getView(), "[Liga 1 2024]", "[1][Arema FC][2][5][1][4][6]", "[2][Garuda Bandung][2][3][2][1][3]",
                "[4][Penyu Denpasar][2][1][4][-3][1]");
        ((Spinner) standings.getView().findViewById(R.id.ddlCompetition)).setSelection(1);
        // After the spinner picks the second competition, the table reloads; both of its rows
        // appear back to back in one string, so they are adjacent in the text.
        expect(standings.getView(), "[Piala Nusantara 2024]", "[1][Garuda Bandung][1][1][0][1][3][2][Penyu Denpasar][1][0][1][-1][0]");
        // The first competition's leader has disappeared, which shows the table was replaced and
        // not added to.
        assertFalse(texts(standings.getView()).contains("Arema FC"));

        SeasonFragment season = page(tabs, SeasonFragment.class);
        ((android.support.design.widget.TabLayout) season.getView().findViewById(R.id.tabHeader)).getTabAt(1).select();
        // The season page's own header, tab 1, shows the top scorers page, looked up across the
        // whole activity again.
        TopScorersFragment scorers = page(tabs, TopScorersFragment.class);
        expect(scorers.getView(), "[Top Skor Liga][Goal][DIMAS PRATAMA][AREMA FC][3][BRUNO CARVALHO][GARUDA BANDUNG][3]",
                "[Top Skor Arema][Goal][DIMAS PRATAMA][3][RIZKY RAMADHAN][2][Top Assist Arema][Assist][RIZKY RAMADHAN][3]");
    }

    @Test
    public void leaderboardRouteRanksFansByTheirPoints() {
        // The route is stored before start, so the main screen follows it to the leaderboard on
        // its first setup.
        AppNavigation.setRoute(app, "home/leaderboard", AppToolbar.class);
        start();
        LeaderBoardActivity board = next(LeaderBoardActivity.class);
        // Position and points; the row's name view is left empty by LeaderBoardItem (the model has no name).
        expect(board.findViewById(R.id.listLeaderBoard), "[1][][50 poin][2][][30 poin]");
    }
}
