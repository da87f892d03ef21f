/*
 * Runs each user action of the facts app under Robolectric and checks what the screens show, with
 * facts fetched over HTTP from a local fact server process. The class starts that server once,
 * reads the same facts file it serves, and compares the viewer's text against lines of that file.
 * Home-screen clicks are turned into viewer activities by replaying the intent the home screen
 * started. Fact loads finish asynchronously, so checks poll the main looper until the expected
 * text appears.
 */
package me.belvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run through its activities against stubs/FactServer on http.proxyPort. */
@RunWith(RobolectricTestRunner.class)
public class FactsTest {

    /**
     * Expected alert text when there is no active network; checked after setup and again after
     * clicks.
     */
    private static final String OFFLINE = "Sorry, You need an active internet connection to view the facts!";
    private static Process server;
    private static List<String> facts;

    @BeforeClass
    public static void startServer() throws Exception {
        // Read relative to the working directory, so tests must run from the project root; index i
        // holds fact number i + 1.
        facts = Files.readAllLines(Paths.get("stubs/facts.txt"));
        // Runs the server in source-file mode with the proxy port as its only argument, so the
        // app's HTTP requests reach it.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FactServer.java",
                System.getProperty("http.proxyPort")).redirectErrorStream(true).start();
        // Blocks until the server prints its first line; stderr is merged in, so a startup error
        // shows up in the assertion message.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.startsWith("FactServer listening"));
    }

    @AfterClass
    public static void stopServer() {
        // Kills the process so the port is free for the next run.
        server.destroy();
    }

    @Test
    public void startShowsFactOneWithPaging() throws Exception {
        FactsViewActivity viewer = open("start").get();
        awaitFact(viewer, facts.get(0));
        // Paging reads "current / total", for example "1 / 10" with ten facts.
        assertEquals("1 / " + facts.size(), text(viewer, R.id.textViewPaging));
        assertEquals(View.GONE, viewer.findViewById(R.id.imageViewLeft).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageViewRight).getVisibility());
    }

    @Test
    public void todayShowsTodaysFact() throws Exception {
        awaitFact(open("today").get(), facts.get(LocalDate.now().getDayOfYear() % facts.size()));
    }

    @Test
    public void randomShowsAFactOfTheFile() throws Exception {
        FactsViewActivity viewer = open("random").get();
        // The random pick cannot be predicted, so this waits for any line of the file.
        await(() -> facts.contains(text(viewer, R.id.textViewFact)));
        assertTrue(facts.contains(text(viewer, R.id.textViewFact)));
    }

    @Test
    public void jumpShowsTheNumberedFactOrFallsBackToToday() throws Exception {
        // Fact numbers are one-based: "3" shows index 2.
        awaitFact(jump("3"), facts.get(2));
        // A non-numeric entry raises a dialog and still opens the viewer, which falls back to
        // today's fact.
        FactsViewActivity viewer = jump("abc");
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("There is no fact number: abc."));
        awaitFact(viewer, facts.get(LocalDate.now().getDayOfYear() % facts.size()));
    }

    @Test
    public void rateOpensTheStorePage() {
        FactsAppActivity home = Robolectric.buildActivity(FactsAppActivity.class).setup().get();
        click(home, "rate");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=me.belvotor.app", intent.getDataString());
    }

    @Test
    public void quitFinishesTheHomeScreen() {
        FactsAppActivity home = Robolectric.buildActivity(FactsAppActivity.class).setup().get();
        click(home, "quit");
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineShowsTheAlertAndOpensNothing() {
        ActivityController<FactsAppActivity> controller = Robolectric.buildActivity(FactsAppActivity.class);
        FactsAppActivity home = controller.get();
        // Must run before setup so the activity's creation already sees no active network.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.setup();
        assertEquals(OFFLINE, text(home, R.id.textViewAlert));
        ((TextView) home.findViewById(R.id.textViewAlert)).setText("");
        click(home, "start");
        click(home, "quit");
        assertEquals(OFFLINE, text(home, R.id.textViewAlert));
        // The start click launched no viewer, and quit did not finish the screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void arrowsPageAndHideAtTheEndsAndHomeFinishes() throws Exception {
        FactsViewActivity viewer = open("start").get();
        awaitFact(viewer, facts.get(0));
        click(viewer, "right");
        awaitFact(viewer, facts.get(1));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageViewLeft).getVisibility());
        click(viewer, "left");
        awaitFact(viewer, facts.get(0));
        // Jumping to number size opens the last fact, where the right arrow must be hidden.
        FactsViewActivity last = jump(String.valueOf(facts.size()));
        awaitFact(last, facts.get(facts.size() - 1));
        assertEquals(View.GONE, last.findViewById(R.id.imageViewRight).getVisibility());
        click(last, "home");
        assertTrue(last.isFinishing());
    }

    @Test
    public void prevAndNextVibrateClickAndPage() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every media source a 100 ms duration and no preparation delay, and records each
        // created player so its state can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FactsViewActivity viewer = open("start").get();
        awaitFact(viewer, facts.get(0));
        click(viewer, "next");
        // The page buttons vibrate for 30 ms and start the first player created.
        assertEquals(30, shadowOf((Vibrator) viewer.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        awaitFact(viewer, facts.get(1));
        click(viewer, "prev");
        awaitFact(viewer, facts.get(0));
    }

    @Test
    public void rotationKeepsTheShownFact() throws Exception {
        ActivityController<FactsViewActivity> controller = open("start");
        awaitFact(controller.get(), facts.get(0));
        click(controller.get(), "right");
        awaitFact(controller.get(), facts.get(1));
        // Destroys and rebuilds the activity; seeing fact 2 afterwards shows the paged position
        // survives the rebuild.
        controller.recreate();
        awaitFact(controller.get(), facts.get(1));
    }

    @Test
    public void failedOrEmptyLoadEndsTheSpinner() throws Exception {
        String error = "Please check your internet connection and try again";
        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, leaving a port where connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        FactsViewActivity viewer;
        try {
            viewer = jump("2");
            await(() -> viewer.findViewById(R.id.progressBarCenter).getVisibility() == View.GONE);
        } finally {
            // Restored even if the wait throws, so later tests reach the running server again.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(error, text(viewer, R.id.textViewFact));
        // A failed load shows the error both as a toast and as the fact text in red.
        assertEquals(Color.RED, ((TextView) viewer.findViewById(R.id.textViewFact)).getCurrentTextColor());
        // With fewer than 999 facts the server answers 200 with an empty body; the spinner must
        // still end.
        FactsViewActivity empty = jump("999");
        await(() -> empty.findViewById(R.id.progressBarCenter).getVisibility() == View.GONE);
        assertEquals(View.GONE, empty.findViewById(R.id.progressBarCenter).getVisibility());
    }

    /** Clicks the home screen's entry and starts the viewer with the intent that the click sent. */
    private static ActivityController<FactsViewActivity> open(String tag) {
        FactsAppActivity home = Robolectric.buildActivity(FactsAppActivity.class).setup().get();
        click(home, tag);
        return viewerFor(home);
    }

    /** Types the number into the home screen's jump dialog and confirms it. */
    private static FactsViewActivity jump(String number) {
        FactsAppActivity home = Robolectric.buildActivity(FactsAppActivity.class).setup().get();
        click(home, "jump");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a posted message, so the looper must run
        // before the viewer's intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        return viewerFor(home).get();
    }

    private static ActivityController<FactsViewActivity> viewerFor(FactsAppActivity home) {
        // Takes the intent off the queue; if nothing was started it is null and the next line
        // throws.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FactsViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FactsViewActivity.class, intent).setup();
    }

    private static void click(Activity activity, String tag) {
        // Views are found by tag anywhere in the window; an unknown tag yields null and the click
        // throws.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Does not fail on timeout; callers assert afterwards so a miss reports the actual text.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Runs main-thread work posted meanwhile, such as the result of a finished fact load.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitFact(Activity viewer, String expected) throws InterruptedException {
        await(() -> expected.equals(text(viewer, R.id.textViewFact)));
        assertEquals(expected, text(viewer, R.id.textViewFact));
    }
}
