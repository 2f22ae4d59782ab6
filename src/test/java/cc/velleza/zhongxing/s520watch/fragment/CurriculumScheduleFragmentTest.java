/*
 * Exercises the curriculum page. The lesson grid is read, a cell is renamed through its dialog and
 * a lesson's hours are changed on the time screen. The schedule is then saved and switched off,
 * and each SHX520SetClassInfo body is checked on the StandInServer. Grid cells are found through
 * their tags, which hold CurriculumLayout.CurriculumInfo lists, and time bubbles are found by
 * their text. The time screen's result is handed back to MainActivity by hand through Robolectric.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.UpdateCurriculumTimeActivity;
import cc.velleza.zhongxing.s520watch.view.CurriculumLayout;
import cc.velleza.zhongxing.s520watch.view.StatedButton;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The curriculum, read, a lesson renamed and timed, switched on and off, and saved. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumScheduleFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits for the fragment, then for a lesson name, which shows only once the grid has been
     * filled.
     */
    private static View openCurriculum(final MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_curriculum).performClick();
        AppBoot.until("curriculum page", () -> main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem) instanceof CurriculumScheduleFragment, 20000);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem).getView();
        AppBoot.until("lessons shown", () -> AppBoot.texts(main).contains("Maths"), 20000);
        return page;
    }

    /** The grid's view whose tag starts with the given lesson and weekday (a lesson cell), or its lesson number. */
    private static View cell(View page, int lesson, int weekday) {
        // With a negative weekday it returns the untagged TextView whose text is lesson + 1, so
        // lesson 0 gives the label "1". If nothing matches, the test fails.
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.mCurriculumLayout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (weekday < 0 && v.getTag() == null && v instanceof TextView && String.valueOf(lesson + 1).equals(((TextView) v).getText().toString())) {
                return v;
            }
            if (v.getTag() instanceof List) {
                CurriculumLayout.CurriculumInfo info = (CurriculumLayout.CurriculumInfo) ((List<?>) v.getTag()).get(0);
                if (info.lesson == lesson && info.weekday == weekday) {
                    return v;
                }
            }
        }
        throw new AssertionError("no cell " + lesson + "," + weekday);
    }

    private static View bubble(View page, String text) {
        // Bubbles are StatedButton children of the outer container, matched by their exact text,
        // such as "08:00 ~ 08:40".
        ViewGroup container = (ViewGroup) page.findViewById(R.id.mCurriculumLayoutContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof StatedButton && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no bubble " + text);
    }

    private static void pickTime(int hour, int minute) {
        // Confirms the latest dialog, so two calls in a row set a start time and then an end time
        // when the screen opens its pickers one after the other.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JsonObject awaitSaved(final int count) throws InterruptedException {
        // Waits for exactly count saves and returns the entity of the latest one; the check on _id
        // ties each save to the current watch.
        AppBoot.until("saved", () -> server.received("SHX520SetClassInfo").size() == count, 20000);
        JsonObject entity = server.received("SHX520SetClassInfo").get(count - 1).getAsJsonObject("entity");
        assertEquals("86000000000011", entity.get("_id").getAsString());
        return entity;
    }

    @Test
    public void aLessonIsRenamedTimedSavedAndTheScheduleSwitched() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        View page = openCurriculum(main);
        SwitchView onOff = (SwitchView) main.findViewById(R.id.sv_switch);
        assertTrue(onOff.getSwitchStatus());
        assertTrue(AppBoot.texts(main).contains("Reading"));

        // Cell (0, 0) opens a rename dialog filled with the lesson's current name.
        cell(page, 0, 0).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.et_name);
        assertEquals("Maths", name.getText().toString());
        name.setText("Science");
        rename.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppBoot.texts(main).contains("Science"));

        // Tapping the first lesson number shows its time bubble, and tapping that bubble opens
        // UpdateCurriculumTimeActivity.
        cell(page, 0, -1).performClick();
        bubble(page, "08:00 ~ 08:40").performClick();
        UpdateCurriculumTimeActivity times = (UpdateCurriculumTimeActivity) AppBoot.next();
        ListView lessons = (ListView) times.findViewById(R.id.listView_lesson_time);
        // The screen lists two lesson times; tapping the first opens the pickers for start and
        // end.
        AppBoot.until("lesson times listed", () -> lessons.getChildCount() == 2, 20000);
        lessons.performItemClick(lessons.getChildAt(0), 0, 0);
        pickTime(8, 10);
        pickTime(8, 55);
        // Each row shows the lesson number, four spaces, then the start and end times.
        AppBoot.until("new lesson time listed", () -> AppBoot.texts(times).contains("1    08:10 ~ 08:55"), 20000);
        times.findViewById(R.id.btn_save).performClick();
        // Hands the time screen's result code and intent to MainActivity, as returning from that
        // screen would.
        shadowOf(main).receiveResult(times.getIntent(), shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        // Fails unless the bubble now shows the new times.
        bubble(page, "08:10 ~ 08:55");

        page.findViewById(R.id.btn_submit).performClick();
        JsonObject saved = awaitSaved(1);
        // State is 1 while the switch is on. Cell (lesson, weekday) is saved as field D(weekday +
        // 1) of entity lesson, so cell (0, 0) is D1 of the first entity.
        assertEquals(1, saved.get("State").getAsInt());
        JsonObject first = saved.getAsJsonArray("SHX520_ClassInfoEntity").get(0).getAsJsonObject();
        assertEquals("Science", first.get("D1").getAsString());
        assertEquals("Reading", first.get("D2").getAsString());
        assertEquals(8, first.get("Start_H").getAsInt());
        assertEquals(10, first.get("Start_M").getAsInt());
        assertEquals(8, first.get("End_H").getAsInt());
        assertEquals(55, first.get("End_M").getAsInt());
        AppBoot.until("success told", () -> main.getString(R.string.tips_data_operation_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        // Turning the switch off sends a second save, with State 0.
        onOff.performClick();
        assertEquals(0, awaitSaved(2).get("State").getAsInt());
    }

    @Test
    public void aLessonNeedsANameAndALongPressClearsIt() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        View page = openCurriculum(main);

        cell(page, 1, 0).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("");
        rename.findViewById(R.id.btn_ok).performClick();
        // An empty name is refused with a toast, and the dialog stays open.
        assertEquals(main.getString(R.string.tips_name_not_be_null), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        rename.findViewById(R.id.btn_delete).performClick();

        // A long press asks for confirmation, and accepting it empties the cell and saves without
        // pressing submit; the second lesson's D1 comes back empty while its D2 is kept.
        cell(page, 1, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject second = awaitSaved(1).getAsJsonArray("SHX520_ClassInfoEntity").get(1).getAsJsonObject();
        assertEquals("", second.get("D1").getAsString());
        assertEquals("Maths", second.get("D2").getAsString());
    }
}
