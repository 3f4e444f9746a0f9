/*
 * Covers the news tab, the article screen, comments, replies and search end to end against the
 * test server. Each test logs in and builds the main screen into main, then moves through screens
 * by tapping tabs, cards and buttons found by their exact visible text; click and tap climb from
 * that text to the ancestor holding the wanted id or click listener. ask posts straight to the
 * server with the app's own request class and the stored access token, so likes, votes, comments
 * and points are checked both on screen and on the server. start must run before anything reads
 * main.
 */
package com.norvefen;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.arema.apps.R;
import com.google.android.youtube.player.YouTubePlayerView;
import com.norvefen.api.PostRequest;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.maintab.MainTab;
import com.norvefen.model.restapi.LeaderBoardJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsCommentGetAllJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.model.restapi.RDefault;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.news.cards.NewsListFragment;
import com.norvefen.news.comment.NewsComment;
import com.norvefen.news.comment.NewsCommentReply;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.news.detail.NewsImageDetails;
import com.norvefen.news.detail.NewsVideo;
import com.norvefen.search.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feed, an article, likes and share, comments, replies and search. */
@Config(qualifiers = "w360dp-h1600dp")
public class NewsJobsTest extends AppTest {
    private static final String NEWS = "Arema FC menang 2-1 atas Garuda", POLL = "Siapa pemain terbaik bulan ini?";

    /**
     * Set by start; the tab and message checks read it.
     */
    private AppToolbar main;

    private void start() {
        login("081234567890", "123456");
        main = Robolectric.buildActivity(AppToolbar.class).setup().get();
    }

    /** Logs Budi in, opens the main screen and taps the tab as a user would; returns its page. */
    private <T extends Fragment> T openTab(MainTab tab, Class<T> type) {
        start();
        HorizontalScrollView header = main.findViewById(R.id.tabHeader);
        ((ViewGroup) header.getChildAt(0)).getChildAt(MainTab.TAB_ORDER.indexOf(tab)).performClick();
        // Only the activity's top-level fragments are scanned here, and the loop does not stop
        // early, so the last matching fragment with a view wins.
        final Object[] page = new Object[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) page[0] = f;
            return page[0] != null;
        });
        return type.cast(page[0]);
    }

    /** The feed with its cards loaded. */
    private View feed() {
        View feed = openTab(MainTab.News, NewsListFragment.class).getView();
        // The feed counts as loaded once the first article's title shows.
        await(() -> texts(feed).contains(NEWS));
        return feed;
    }

    /** The view with this id inside the nearest ancestor of the text that holds one, clicked. */
    private static void click(View root, String text, int id) {
        // The climb from the text toward the root stops at the first ancestor that contains the
        // id, so the button clicked is the one in the same card or row as the text, not one in
        // another row.
        View v = find(root, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        v.findViewById(id).performClick();
    }

    /** Taps the text's nearest clickable ancestor, as a finger on that row would. */
    private static void tap(View root, String text) {
        // The climb stops at the first ancestor with a click listener, which makes the text itself
        // the target if it has one.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares character content, so styled or spanned text still matches the
        // plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Asks the server through the app's own request class, as Budi. */
    private <T> T ask(String path, Class<T> type, String... kv) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        // The access token goes first; the remaining arguments are read as key-value pairs, as in
        // ("post_id", "1").
        params.add(new Pair<>("access_token", LoginJson.Response.getAccessToken(app)));
        for (int i = 0; i < kv.length; i += 2) params.add(new Pair<>(kv[i], kv[i + 1]));
        final Object[] answer = new Object[1];
        // The callback keeps only the response, and await waits until it is non-null; a null
        // response would leave the wait to fail on its own.
        new PostRequest<T, Void>(app, type).post2(path, params, null, (status, response, payload, url) -> answer[0] = response);
        await(() -> answer[0] != null);
        return type.cast(answer[0]);
    }

    private NewsCommentGetAllJson.Item[] comments(String postId) {
        return ask("/api/news/comments", NewsCommentGetAllJson.Item[].class, "post_id", postId);
    }

    private String like() {
        return ask("/api/news/get", NewsGetJson.Response.class, "post_id", "1").data.like;
    }

    /** Budi's points in the server's ranking. */
    private int points() {
        // The entry with app_user_id 1 is used; -1 means that user is not in the ranking.
        for (LeaderBoardJson.Item i : ask("/api/leaderboard", LeaderBoardJson.Response.class).data) if (i.app_user_id == 1) return i.point;
        return -1;
    }

    private void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.inputComment)).setText(text);
        // The text is set before the post button is clicked, so the screen sends whatever the
        // field holds.
        a.findViewById(R.id.btnPostComment).performClick();
    }

    @Test
    public void feedShowsNewsPollSponsorMatchAndFooter() {
        View feed = feed();
        // Each text is awaited on its own, in order.
        for (String s : new String[]{POLL, "Promo Sponsor: Diskon Jersey", "[Arema FC][0 : 0][Elang Jakarta]", "[1 komentar]", "Promo Kopi"})
            await(() -> texts(feed).contains(s)); // the match card comes by its own request
    }

    @Test
    public void expiredSessionShowsTheServersMessage() {
        NewsListFragment news = openTab(MainTab.News, NewsListFragment.class);
        // The logout ends the session on the server while the app still holds its token, so the
        // next request is refused.
        ask("/api/user/logout", RDefault.class);   // the session ends on the server
        // The fragment's private swipeRefresh field, and that layout's private mListener, are read
        // by reflection so the refresh runs just as a pull gesture would start it.
        SwipeRefreshLayout swipe = ReflectionHelpers.getField(news, "swipeRefresh");
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        await(() -> "Sesi Anda telah berakhir, silakan login kembali".equals(shownMessage(main)));
    }

    @Test
    public void routeOpensPollArticleThatVotesAndLeadsToRelatedNewsVideoAndImage() {
        // The news/2 route opens the poll article when the main screen starts.
        AppNavigation.setRoute(app, "news/2", AppToolbar.class);
        start();
        NewsDetails details = next(NewsDetails.class);
        await(() -> shown(details).contains(POLL) && shown(details).contains(NEWS)); // the poll, and the other news as related
        ((ViewGroup) details.findViewById(R.id.layoutPoll)).getChildAt(0).performClick();
        // Clicking the first option casts the only vote, so that option has 1 vote, which is 100%.
        await(() -> shown(details).contains("Dimas Pratama: 1 suara (100%)"));
        // The server records the vote as poll_voted 1 for article 2.
        assertEquals(1, ask("/api/news/get", NewsGetJson.Response.class, "post_id", "2").data.poll_voted);

        // Tapping the related article reloads the same details screen with the first article,
        // whose text includes Stadion Kota.
        tap(details.findViewById(R.id.rvRelatedNews), NEWS);
        await(() -> shown(details).contains("Stadion Kota"));
        // The first article carries a video, so its play button opens the video screen.
        details.findViewById(R.id.btnPlayVideo).performClick();
        NewsVideo video = next(NewsVideo.class);
        assertEquals("Xk3vQ9aLm2P", ((YouTubePlayerView) video.findViewById(R.id.youtubeView)).getCuedVideoId());
        details.findViewById(R.id.imgNews).performClick();
        // The image is passed by its path in the image_url extra.
        assertEquals("images/news/match1.jpg", next(NewsImageDetails.class).getIntent().getStringExtra("image_url"));
    }

    @Test
    public void likeTogglesTheCountAndShareEarnsPoints() {
        View feed = feed();
        // The like is clicked in the card holding the first article's title.
        click(feed, NEWS, R.id.btnLike);
        // The like count rises to 1 while the comment count stays the same.
        await(() -> texts(feed).contains("[1 suka][1 komentar]"));
        assertEquals("1", like());
        // A second click takes the like back, on screen and on the server.
        click(feed, NEWS, R.id.btnLike);
        await(() -> texts(feed).contains("[0 suka][1 komentar]"));
        assertEquals("0", like());

        click(feed, NEWS, R.id.btnShare);
        // The user starts with 30 points, and a share earns 10 more.
        await(() -> points() == 30 + 10);
    }

    @Test
    public void commentIsListedAddedLikedAndDeleted() {
        click(feed(), NEWS, R.id.btnComment);
        NewsComment screen = next(NewsComment.class);
        await(() -> shown(screen).contains("Salam satu jiwa!"));
        // The screen's text is the message if the assertion fails.
        assertTrue(shown(screen), shown(screen).contains("[1 komentar]"));
        type(screen, "Ayo juara!");
        await(() -> shown(screen).contains("Ayo juara!") && shown(screen).contains("[2 komentar]"));
        // The server lists the newest comment first, at index 0.
        assertEquals("Ayo juara!", comments("1")[0].comment);

        click(screen.getWindow().getDecorView(), "Salam satu jiwa!", R.id.btnLikeComment);
        // After the new comment, the older one sits at index 1, where its like is checked.
        await(() -> "1".equals(comments("1")[1].is_liked));
        click(screen.getWindow().getDecorView(), "Ayo juara!", R.id.btnDeleteComment);
        // Deletion asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server is back to one comment, and the deleted text has left the screen.
        await(() -> comments("1").length == 1 && !shown(screen).contains("Ayo juara!"));
    }

    @Test
    public void emptyCommentIsNotSent() {
        click(feed(), NEWS, R.id.btnComment);
        NewsComment screen = next(NewsComment.class);
        await(() -> shown(screen).contains("Salam satu jiwa!"));
        type(screen, "");
        // An empty post leaves the button enabled and sends nothing; the server still holds one
        // comment.
        assertTrue(screen.findViewById(R.id.btnPostComment).isEnabled());
        assertEquals(1, comments("1").length);
    }

    @Test
    public void replyIsAddedAndListed() {
        click(feed(), NEWS, R.id.btnComment);
        NewsComment list = next(NewsComment.class);
        await(() -> shown(list).contains("Salam satu jiwa!"));
        click(list.getWindow().getDecorView(), "Salam satu jiwa!", R.id.btnReplyComment);
        NewsCommentReply reply = next(NewsCommentReply.class);
        type(reply, "Setuju!");
        // The reply appears under the logged-in user's name on the reply screen.
        await(() -> shown(reply).contains("[Budi Santoso]") && shown(reply).contains("Setuju!"));
        // The server counts one reply on the newest-first list's first comment.
        assertEquals("1", comments("1")[0].reply);

        // Back on the comments, the comment's replies open inline.
        shadowOf(list).receiveResult(reply.getIntent(), Activity.RESULT_CANCELED, null);
        await(() -> find(list.getWindow().getDecorView(), "Lihat balasan (1)") != null);
        tap(list.getWindow().getDecorView(), "Lihat balasan (1)");
        await(() -> shown(list).contains("Setuju!"));
    }

    @Test
    public void likeBelowOpenRepliesShowsOnTheLikedComment() {
        click(feed(), NEWS, R.id.btnComment);
        NewsComment list = next(NewsComment.class);
        await(() -> shown(list).contains("Salam satu jiwa!"));
        type(list, "Ayo juara!");
        await(() -> shown(list).contains("Ayo juara!") && shown(list).contains("[2 komentar]"));
        click(list.getWindow().getDecorView(), "Ayo juara!", R.id.btnReplyComment);
        NewsCommentReply reply = next(NewsCommentReply.class);
        type(reply, "Setuju!");
        await(() -> "1".equals(comments("1")[0].reply));
        // The result is delivered to the comments screen as if the reply screen closed.
        shadowOf(list).receiveResult(reply.getIntent(), Activity.RESULT_CANCELED, null);
        await(() -> find(list.getWindow().getDecorView(), "Lihat balasan (1)") != null);
        tap(list.getWindow().getDecorView(), "Lihat balasan (1)");
        await(() -> shown(list).contains("Setuju!"));

        // The opened reply sits between the two comments; the like lands on the comment below it.
        click(list.getWindow().getDecorView(), "Salam satu jiwa!", R.id.btnLikeComment);
        // Climbs from the older comment's text to the row that holds its like count, so the count
        // read belongs to that comment and not to the open reply above it.
        await(() -> {
            View row = find(list.getWindow().getDecorView(), "Salam satu jiwa!");
            while (row.findViewById(R.id.txtTotalLikeComment) == null) row = (View) row.getParent();
            return "1".equals(((TextView) row.findViewById(R.id.txtTotalLikeComment)).getText().toString());
        });
        // The opened reply still shows after the like.
        assertTrue(shown(list).contains("Setuju!"));
    }

    @Test
    public void searchFindsAnArticleByItsTextAndOpensIt() {
        View search = openTab(MainTab.Search, SearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.editKeyword)).setText("stadion");
        // The search runs as the text changes; the lowercase keyword stadion matches the article
        // whose body has Stadion Kota, while the poll does not contain it.
        await(() -> texts(search).contains(NEWS));
        assertFalse(texts(search).contains(POLL));
        tap(search, NEWS);
        NewsDetails details = next(NewsDetails.class);
        await(() -> shown(details).contains("Stadion Kota"));
    }
}
