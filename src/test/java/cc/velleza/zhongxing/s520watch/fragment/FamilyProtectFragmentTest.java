/*
 * Drives MainActivity's phone book under Robolectric, with a StandInServer as the HTTP proxy and
 * PhoneContacts registered under the contacts authority. Tests follow the screens as they start
 * one another with AppBoot.awaitNext. They hand results back explicitly with giveResult or
 * shadowOf(...).receiveResult, then check each SHX520SetPhoneBook_V2 body through sentBook. On the
 * first watch the book is ten slots sent as parallel PL, Name and Icon arrays. There a delete
 * blanks its slot, while on the watch picked in the 4G test a delete shortens the Name array.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.ContactActivity;
import cc.velleza.zhongxing.s520watch.activity.LunchModeStartActivityForResultCompatibleActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.PhoneActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The phone book, opened from the menu: contacts added from the phone's address book, deleted
 * and edited (a number picked from the system contacts, a photo cropped and sent as Base64) on a
 * watch of ten slots; on a 4G watch, added with a role icon and the role kept with the name.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyProtectFragmentTest {

    /**
     * A new server is started in setUp and stopped in tearDown. One test stops it early on purpose
     * to make loads fail.
     */
    private StandInServer server;

    /** The phone's address book: one contact, Ann, with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.newRow().add(ContactsContract.Contacts._ID, "7").add(ContactsContract.Contacts.DISPLAY_NAME, "Ann")
                    .add(ContactsContract.Contacts.HAS_PHONE_NUMBER, "1").add(ContactsContract.CommonDataKinds.Phone.NUMBER, "13700000001");
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries, and the
        // picked contact URI, to PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addsAContactFromThePhonesAddressBook() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        openPhoneBook(main);
        // The first watch's book starts with Mum and Grandpa, which the later PL checks place in
        // slots 0 and 1.
        assertTrue(AppBoot.texts(main).containsAll(List.of("Mum", "13800000000", "Grandpa", "13900000000")));

        main.findViewById(R.id.ibtn_add).performClick();
        PhoneActivity phones = (PhoneActivity) AppBoot.awaitNext(10000);
        // A phone row shows the name and the number joined by a newline.
        assertTrue(AppBoot.texts(phones).contains("Ann\n13700000001"));
        ListView list = (ListView) phones.findViewById(R.id.listView_phone);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ContactActivity contact = (ContactActivity) AppBoot.awaitNext(10000);
        // The contact form shows the number grouped 3-4-4.
        assertTrue(AppBoot.texts(contact).containsAll(List.of("Add contact", "Ann", "137 0000 0001")));

        contact.findViewById(R.id.btn_sure).performClick();
        // The activity finishes after the save, so isFinishing marks the request as done.
        AppBoot.until("contact saved", contact::isFinishing, 20000);
        JsonObject book = sentBook(0);
        // Ann fills the first empty slot, index 2. All ten slots are always sent, with empty ones
        // as "".
        assertEquals("[\"13800000000\",\"13900000000\",\"13700000001\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]", book.get("PL").toString());
        assertEquals("Ann", book.getAsJsonArray("Name").get(2).getAsString());
        // Results go back from the innermost screen outward, contact to phones and then phones to
        // main, which then reloads and lists Ann.
        giveResult(phones, contact);
        giveResult(main, phones);
        AppBoot.until("Ann listed", () -> AppBoot.texts(main).contains("Ann"), 20000);
    }

    @Test
    public void aContactIsNotSavedOverAPhoneBookThatFailedToLoad() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        // Stopping the server before the book opens makes that load fail.
        server.stop();
        main.findViewById(R.id.menu_phonebook).performClick();
        AppBoot.until("add button shown", () -> main.findViewById(R.id.ibtn_add) != null, 10000);
        main.findViewById(R.id.ibtn_add).performClick();
        PhoneActivity phones = (PhoneActivity) AppBoot.awaitNext(10000);
        ListView list = (ListView) phones.findViewById(R.id.listView_phone);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ContactActivity contact = (ContactActivity) AppBoot.awaitNext(10000);
        String failed = contact.getString(R.string.load_fail);
        // Waits for the load_fail toast so that the book is known to have failed before sure is
        // tapped.
        AppBoot.until("phone book fetch failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000);

        // Sure shows exactly one more toast, again load_fail, and the form stays open, so nothing
        // is written over a book that never loaded.
        int toasts = ShadowToast.shownToastCount();
        contact.findViewById(R.id.btn_sure).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
    }

    @Test
    public void deletingBlanksTheSlotAndAnEditKeepsItsSlotWithAPickedNumberAndAPhoto() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        RecyclerView rows = openPhoneBook(main);
        // item_parent1 on row 0 deletes Mum.
        row(rows, 0).findViewById(R.id.item_parent1).performClick();
        AppBoot.until("book sent after delete", () -> server.received("SHX520SetPhoneBook_V2").size() == 1, 20000);
        // Slot 0 is blanked rather than Grandpa being shifted down, and Name keeps "" at index 0.
        assertEquals("[\"\",\"13900000000\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]", sentBook(0).get("PL").toString());
        assertEquals("", sentBook(0).getAsJsonArray("Name").get(0).getAsString());
        // A second GetPhoneBook call shows the list was reloaded. With Mum's row gone, row 0 is
        // now Grandpa.
        AppBoot.until("book reloaded without Mum", () -> server.received("SHX520GetPhoneBook_V2").size() == 2 && !AppBoot.texts(main).contains("Mum"), 20000);

        // item_parent opens the row for editing.
        row(rows, 0).findViewById(R.id.item_parent).performClick();
        ContactActivity contact = (ContactActivity) AppBoot.awaitNext(10000);
        assertTrue(AppBoot.texts(contact).containsAll(List.of("Edit contact", "Grandpa")));
        buttonNamed(contact, "Contacts").performClick();
        Activity picker = AppBoot.next();
        // The Contacts button starts this intermediate activity, which in turn starts ACTION_PICK
        // for a result.
        assertTrue(picker instanceof LunchModeStartActivityForResultCompatibleActivity);
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker is answered with the contact URI ending in 7, which PhoneContacts resolves to
        // Ann.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        AppBoot.until("picked contact filled in", () -> AppBoot.texts(contact).containsAll(List.of("Ann", "137 0000 0001")), 10000);
        // The intermediate activity finishes once it has passed the pick on.
        assertTrue(picker.isFinishing());

        contact.findViewById(R.id.id_llHead).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(contact).getNextStartedActivityForResult();
        assertEquals("image/*", album.intent.getType());
        File picture = new File(contact.getCacheDir(), "album.jpg");
        // A 600x600 single-colour JPEG in the cache dir is handed back as the chosen album
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(contact).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the pick the app asks for a crop with outputX 400 and its own output URI. Copying
        // the picture to that path gives the app a file to read once the crop result arrives.
        ShadowActivity.IntentForResult crop = shadowOf(contact).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(400, crop.intent.getIntExtra("outputX", 0));
        Uri cropped = crop.intent.getParcelableExtra("output");
        java.nio.file.Files.copy(picture.toPath(), new File(cropped.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(contact).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        ImageView head = (ImageView) contact.findViewById(R.id.id_ivPortrait);
        AppBoot.until("cropped photo shown", () -> head.getDrawable() instanceof BitmapDrawable, 20000);

        contact.findViewById(R.id.btn_sure).performClick();
        AppBoot.until("edited book sent", () -> server.received("SHX520SetPhoneBook_V2").size() == 2, 20000);
        JsonObject book = sentBook(1);
        // The edit keeps Grandpa's slot 1, changing its number to Ann's, and slot 0 stays blank.
        assertEquals("[\"\",\"13700000001\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]", book.get("PL").toString());
        assertEquals("Ann", book.getAsJsonArray("Name").get(1).getAsString());
        // The Icon at slot 1 is Base64. Its first two decoded bytes, FF D8, are the JPEG start
        // marker, which shows the cropped photo was sent.
        byte[] icon = Base64.decode(book.getAsJsonArray("Icon").get(1).getAsString(), Base64.DEFAULT);
        assertEquals(0xFF, icon[0] & 0xFF); // a JPEG
        assertEquals(0xD8, icon[1] & 0xFF);
    }

    @Test
    public void aFourGWatchKeepsTheRoleIconWithTheName() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_device_manage).performClick();
        AppBoot.until("watches listed", () -> main.findViewById(R.id.listView_device_manage) != null
                && ((ListView) main.findViewById(R.id.listView_device_manage)).getCount() == 2, 20000);
        ListView watches = (ListView) main.findViewById(R.id.listView_device_manage);
        // Picks row 1 of the two listed watches before the phone book opens, so the book belongs
        // to that watch.
        watches.performItemClick(watches.getChildAt(1), 1, 1);
        RecyclerView rows = openPhoneBook(main);

        main.findViewById(R.id.ibtn_add).performClick();
        // Adding on this watch first shows a ContactIconSelectDialogFragment whose view is a
        // RecyclerView of roles. Row 1 presets the name Mother.
        AppBoot.until("icon dialog shown", () -> iconDialog(main) != null && iconDialog(main).getView() != null, 10000);
        RecyclerView icons = (RecyclerView) iconDialog(main).getView();
        row(icons, 1).performClick(); // Mother
        ContactActivity contact = (ContactActivity) AppBoot.awaitNext(10000);
        EditText name = (EditText) contact.findViewById(R.id.id_edName);
        assertEquals("Mother", name.getText().toString());

        contact.findViewById(R.id.btn_sure).performClick();
        // Sure with no number shows text_not_null_phone. With a number but an emptied name it
        // shows tips_name_not_be_null. Neither attempt sends anything.
        assertEquals(contact.getString(R.string.text_not_null_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.id_edNumber)).setText("13600000002");
        name.setText("");
        contact.findViewById(R.id.btn_sure).performClick();
        assertEquals(contact.getString(R.string.tips_name_not_be_null), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("SHX520SetPhoneBook_V2").isEmpty());

        contact.findViewById(R.id.id_ivPortrait).performClick();
        // The portrait opens a dialog of roles, and row 2 sets the name to Grandpa.
        RecyclerView roles = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler);
        row(roles, 2).performClick(); // Grandpa
        assertEquals("Grandpa", name.getText().toString());
        contact.findViewById(R.id.btn_sure).performClick();
        AppBoot.until("new contact sent", () -> server.received("SHX520SetPhoneBook_V2").size() == 1, 20000);
        JsonArray names = sentBook(0).getAsJsonArray("Name");
        // The role is stored with the name in the last Name entry, as "Grandpa@grandpa", while its
        // Icon entry is "".
        assertEquals("Grandpa@grandpa", names.get(names.size() - 1).getAsString());
        assertEquals("", sentBook(0).getAsJsonArray("Icon").get(names.size() - 1).getAsString());
        AppBoot.until("new contact listed", () -> AppBoot.texts(main).containsAll(List.of("Grandpa", "13600000002")), 20000);

        // Deleting row 0, the new Grandpa, sends a Name array one entry shorter and without
        // Grandpa, so on this watch entries are removed rather than blanked.
        row(rows, 0).findViewById(R.id.item_parent1).performClick();
        AppBoot.until("book sent after delete", () -> server.received("SHX520SetPhoneBook_V2").size() == 2, 20000);
        assertEquals(names.size() - 1, sentBook(1).getAsJsonArray("Name").size());
        assertFalse(sentBook(1).getAsJsonArray("Name").toString().contains("Grandpa"));
    }

    /** Opens the phone book from the menu and waits until it has loaded (and tells so). */
    private static RecyclerView openPhoneBook(MainActivity main) throws InterruptedException {
        // Counting toasts first means the wait needs a new toast, either the loaded text or the
        // no-data text, so an older toast can't end it.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.menu_phonebook).performClick();
        List<String> loaded = List.of(main.getString(R.string.tips_data_load_success), main.getString(R.string.tips_no_data));
        AppBoot.until("phone book loaded", () -> ShadowToast.shownToastCount() > toasts && loaded.contains(ShadowToast.getTextOfLatestToast()), 20000);
        return (RecyclerView) main.findViewById(R.id.familyprotect_recycler);
    }

    private static android.support.v4.app.Fragment iconDialog(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("ContactIconSelectDialogFragment");
    }

    /** The list laid out as on a screen, and its row at the position. */
    private static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 1080x1920 so that the RecyclerView creates its row
        // views. Without this, getChildAt may find no child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static View buttonNamed(Activity activity, String text) {
        // Looks through the window's touchable views for a Button whose text is exactly this. If
        // none is found the test fails.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The screen that started another for a result gets that result, as Android hands it back. */
    private static void giveResult(Activity caller, Activity finished) {
        // Uses the finished activity's own starting intent, result code and result intent, as the
        // caller would receive them.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private JsonObject sentBook(int index) {
        // The entity of the index-th SHX520SetPhoneBook_V2 request, in arrival order.
        return server.received("SHX520SetPhoneBook_V2").get(index).getAsJsonObject("entity");
    }
}
