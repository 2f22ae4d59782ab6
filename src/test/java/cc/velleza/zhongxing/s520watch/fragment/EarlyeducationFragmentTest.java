/*
 * Walks the early-education screens against a StandInServer seeded from a temporary, extended copy
 * of its default seed. The path runs from the category grid to a category's sub-categories, then
 * their contents loaded a page at a time, then a content's chapters, where Send and Stop issue
 * device commands to the watch with serial 86000000000029. setUp adds a category of 23 stories,
 * the first with 55 chapters, so paging through long lists can be checked for gaps and repeats.
 * The h1000dp screen height lets more rows lay out at once. Screens are driven by text, and
 * request bodies are read back from the server by method name.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cn.yc.base.bean.EdBean;
import cn.yc.base.view.adapter.EdVideoAdapter;
import cn.yc.base.view.adapter.VideoListAdapter;
import cn.yc.base.view.custom.xrecycler.XRecyclerView;
import standin.server.StandInServer;

/**
 * The menu opens the early-education grid (token, then categories); a category opens its
 * sub-categories, then their contents in pages, then a content's chapters, which a 4G watch is
 * told to play and stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EarlyeducationFragmentTest {
    /**
     * Started in setUp on the written seed file, and stopped in tearDown before that file is
     * deleted.
     */
    private StandInServer server;
    private Path seedFile;

    @Before
    public void setUp() throws Exception {
        // the seed, with a sub-category of 23 stories under 故事, the first of 55 chapters
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject content = seed.getAsJsonObject("content");
        // The new sub-category is a copy of the fourth entry of cats, renamed and given id 22; the
        // stories below point to it through taxonomys "22".
        JsonObject cat = content.getAsJsonArray("cats").get(3).getAsJsonObject().deepCopy();
        cat.addProperty("cat_id", 22);
        cat.addProperty("cat_name", "Long stories");
        content.getAsJsonArray("cats").add(cat);
        // Third content of the seed; it is the template for every story, and its first chapter is
        // the template for every part.
        JsonObject pigs = content.getAsJsonArray("contents").get(2).getAsJsonObject();
        for (int i = 1; i <= 23; i++) {
            JsonObject story = pigs.deepCopy();
            story.addProperty("id", String.valueOf(3000 + i));
            story.addProperty("name", "Story " + i);
            story.addProperty("taxonomys", "22");
            // Only Story 1 has chapters: 55 of them, with ids "3001-1" to "3001-55" and an
            // order_no equal to their number. The other stories get an empty chapters array.
            story.addProperty("has_chapter", i == 1 ? 1 : 0);
            JsonArray chapters = new JsonArray();
            for (int n = 1; i == 1 && n <= 55; n++) {
                JsonObject chapter = pigs.getAsJsonArray("chapters").get(0).getAsJsonObject().deepCopy();
                chapter.addProperty("chapter_id", "3001-" + n);
                chapter.addProperty("name", "Part " + n);
                chapter.addProperty("order_no", n);
                chapters.add(chapter);
            }
            story.add("chapters", chapters);
            content.getAsJsonArray("contents").add(story);
        }
        seedFile = Files.createTempFile("seed", ".json");
        // The server reads this file in place of the default seed.
        Files.write(seedFile, seed.toString().getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, 0, seedFile);
        server.useAsHttpProxy();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Files.delete(seedFile);
    }

    @Test
    public void categoriesToChaptersSentToTheWatch() throws Exception {
        MainActivity main = earlyEducationOfTom();
        tap(main, "故事");
        // The grid is still on screen while the sub-category screen starts, so another category
        // label can still be read from it.
        assertTrue(AppBoot.texts(main).contains("儿歌"));
        Activity subCategories = AppBoot.awaitNext(20000);
        tap(subCategories, "睡前故事");
        Activity contents = AppBoot.awaitNext(20000);
        AppBoot.until("content listed", () -> AppBoot.texts(contents).containsAll(List.of("三只小猪", "Folk tale", "3-8", "Free")), 20000);
        // Swiping past the end of the list asks for the next page, which is the fourth list
        // request.
        swipeUp(contents.findViewById(cn.yc.base.R.id.video_rv));
        AppBoot.until("next page asked for", () -> server.received("list").size() == 4, 20000);
        tap(contents, "三只小猪");
        Activity detail = AppBoot.awaitNext(20000);
        AppBoot.until("chapters listed", () -> AppBoot.texts(detail).contains("The brick house"), 20000);
        assertTrue(AppBoot.texts(detail).containsAll(List.of("The straw house", "The stick house", "The three little pigs, in three parts.", "Send to watch", "Stop")));
        tap(detail, "The stick house");
        // Tapping a chapter puts its name in the detail header, and the command below then names
        // that chapter, 2001-2.
        assertEquals("The stick house", ((TextView) detail.findViewById(R.id.video_didate_name)).getText().toString());
        detail.findViewById(R.id.video_didate_play).performClick();
        // Play sends one SHX520_Send_Device_Command_V2 and shows a "Done" toast; Stop sends a
        // second one.
        AppBoot.until("sent", () -> server.received("SHX520_Send_Device_Command_V2").size() == 1 && "Done".equals(ShadowToast.getTextOfLatestToast()), 20000);
        detail.findViewById(R.id.video_didate_stop).performClick();
        AppBoot.until("stopped", () -> server.received("SHX520_Send_Device_Command_V2").size() == 2, 20000);

        // List calls in order: cat_ids [""] for the grid, [2] after the category tap, then two
        // pages for 21, one with offset 0 and limit 20 and one with offset 21 and limit 40.
        assertEquals(List.of("[\"\"]", "[2]", "[21]", "[21]"), List.of(field("list", 0, "cat_ids"), field("list", 1, "cat_ids"), field("list", 2, "cat_ids"), field("list", 3, "cat_ids")));
        assertEquals(List.of("0", "20", "21", "40"), List.of(field("list", 2, "offset"), field("list", 2, "limit"), field("list", 3, "offset"), field("list", 3, "limit")));
        assertEquals("[\"2001\"]", field("query", 0, "content_ids"));
        for (int i = 0; i < 2; i++) {
            JsonObject sent = server.received("SHX520_Send_Device_Command_V2").get(i);
            assertEquals("86000000000029", sent.get("Serialnumber").getAsString());
            assertEquals("636B", sent.get("Command").getAsString());
            // Data is a byte array holding the command text; providerId is 1 for play and -1 for
            // stop, with the same resource and chapter in both.
            assertEquals("{'cmd':12,'data':{'providerId':" + (i == 0 ? 1 : -1) + ",'resId':'2001','chapterId':'2001-2','chapter_no':2}", text(sent.getAsJsonArray("Data")));
        }
    }

    /** Long lists: load-more goes on where a page ended, so each story and chapter shows once, and Send names any chapter shown. */
    @Test
    public void longListsShowEachOnceAndSendAChapterOfTheFirstPage() throws Exception {
        MainActivity main = earlyEducationOfTom();
        tap(main, "故事");
        tap(AppBoot.awaitNext(20000), "Long stories");
        Activity contents = AppBoot.awaitNext(20000);
        XRecyclerView stories = contents.findViewById(cn.yc.base.R.id.video_rv);
        // Keeps scrolling until at least four list requests have been made and no load is running.
        scrollToTheEnd(stories, () -> server.received("list").size() >= 4 && !stories.isLoadingData());
        List<String> names = new ArrayList<>();
        for (EdBean.AudioinfosBean.ContentsBean story : ((EdVideoAdapter) stories.getAdapter()).getData()) names.add(story.getName());
        // Expects exactly Story 1 to Story 23 in order, so a gap or a repeated row at a page edge
        // fails here.
        assertEquals(numbered("Story ", 23), names);

        // Back to the top so the Story 1 cell is shown, since find only matches shown views.
        stories.scrollToPosition(0);
        tap(contents, "Story 1");
        Activity detail = AppBoot.awaitNext(20000);
        XRecyclerView chapters = detail.findViewById(R.id.video_didate_rv);
        VideoListAdapter adapter = (VideoListAdapter) chapters.getAdapter();
        AppBoot.until("first chapters", () -> adapter.getItemCount() > 0, 20000);
        // Scrolls until the chapter list reports nothing more to load.
        scrollToTheEnd(chapters, chapters::isNoMore);
        names.clear();
        for (EdBean.AudioinfosBean.ContentsBean.Chapter chapter : adapter.getChapterData()) names.add(chapter.getName());
        assertEquals(numbered("Part ", 55), names);
        // Brings row 3, "Part 4", on screen before tapping it; the command must then name chapter
        // 3001-4.
        chapters.scrollToPosition(3);
        tap(detail, "Part 4");
        detail.findViewById(R.id.video_didate_play).performClick();
        AppBoot.until("sent", () -> server.received("SHX520_Send_Device_Command_V2").size() == 1, 20000);
        assertEquals("{'cmd':12,'data':{'providerId':1,'resId':'3001','chapterId':'3001-4','chapter_no':4}",
                text(server.received("SHX520_Send_Device_Command_V2").get(0).getAsJsonArray("Data")));
    }

    @Test
    public void networkErrorShowsTheMessageAndAnEmptyRow() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        // With the server stopped after login, the early-education request fails.
        server.stop();
        main.findViewById(R.id.menu_early_education).performClick();
        AppBoot.until("error shown", () -> "Network error, please check your connection".equals(ShadowToast.getTextOfLatestToast()), 20000);
        AppBoot.until("empty row", () -> AppBoot.texts(main).contains("Nothing to show"), 20000);
    }

    /** Logs in as demo, picks Tom's 4G watch and opens the early-education grid. */
    private static MainActivity earlyEducationOfTom() throws InterruptedException {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_device_manage).performClick();
        AppBoot.until("Tom's watch listed", () -> rowOfTom(main) >= 0, 20000);
        // Clicks the row through the ListView shadow, then waits until that watch is current and
        // its name heads the menu before opening early education.
        Shadows.shadowOf((ListView) main.findViewById(R.id.listView_device_manage)).performItemClick(rowOfTom(main));
        AppBoot.until("Tom's watch current", () -> "86000000000029".equals(VellezaConfig.getCurDeviceSerialnumber())
                && "Tom".contentEquals(((TextView) main.findViewById(R.id.tv_menu_device)).getText()), 20000);
        main.findViewById(R.id.menu_early_education).performClick();
        return main;
    }

    /** The row of Tom's watch in the watch list, or -1 while the list has none. */
    private static int rowOfTom(MainActivity main) {
        ListView watches = main.findViewById(R.id.listView_device_manage);
        // Also returns -1 while the list view does not exist yet.
        for (int i = 0; watches != null && i < watches.getCount(); i++) {
            if (((Device_Bind) watches.getItemAtPosition(i)).Serialnumber.equals("86000000000029")) return i;
        }
        return -1;
    }

    /** Scrolls the list to its last row and swipes on up, as one reading on to its end does, until the condition holds. */
    private static void scrollToTheEnd(RecyclerView list, BooleanSupplier done) throws InterruptedException {
        // Runs at most ten rounds of scroll to the last row, pause, swipe and pause, then waits up
        // to 20 s more for the condition.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppBoot.settle(300);
            swipeUp(list);
            AppBoot.settle(300);
        }
        AppBoot.until("list at its end", done, 20000);
    }

    private static List<String> numbered(String name, int count) {
        List<String> names = new ArrayList<>();
        // For example, ("Part ", 3) gives Part 1, Part 2 and Part 3.
        for (int i = 1; i <= count; i++) names.add(name + i);
        return names;
    }

    /** Taps the list cell that shows the text, once the screen shows it. */
    public static void tap(Activity screen, String text) throws InterruptedException {
        View[] cell = new View[1];
        // The lambda stores its match in a one-slot array, because a lambda cannot assign a local
        // variable.
        AppBoot.until(text + " shown", () -> (cell[0] = find(screen.getWindow().getDecorView(), text)) != null, 20000);
        View v = cell[0];
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth-first with children in order; only a shown view matches, so hidden copies
        // of a text are passed over.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A slow drag of the finger up the list, as to see what follows its end. */
    private static void swipeUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Drags from 80% to 20% of the height over three seconds, in two moves.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() * 0.8f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, list.getHeight() * 0.5f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, list.getHeight() * 0.2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, list.getHeight() * 0.2f, 0));
    }

    private String field(String method, int call, String name) {
        // The named field of the given call of a method, as a string.
        return server.received(method).get(call).get(name).getAsString();
    }

    private static String text(JsonArray bytes) {
        byte[] b = new byte[bytes.size()];
        int i = 0;
        // Each element is one byte, and the bytes decode as UTF-8.
        for (JsonElement e : bytes) b[i++] = e.getAsByte();
        return new String(b, StandardCharsets.UTF_8);
    }
}
