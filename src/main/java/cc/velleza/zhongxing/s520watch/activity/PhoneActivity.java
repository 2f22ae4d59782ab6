/*
 * Reads every phone number row from the contacts provider, sorted by display name, into two lists
 * kept index for index, and shows "name\nnumber" rows, or the empty label when there are none. A
 * tap starts ContactActivity for a result (request code 1) with the tapped row's name and number,
 * the position -1, and the "Contacts" list this page was given, passed on unchanged. Only result
 * code 2 from that page is handed on to this page's caller, and this page then finishes.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.entity.ContactsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话簿: the phone's own contacts, to add one to the watch's phone book (extra "Contacts", the
 * book as it is). The contact picked opens in ContactActivity as a new entry; once it is saved
 * there, this page also ends with result code 2, which makes the phone book page reload.
 */
public class PhoneActivity extends BaseActivity {

    private ListView listView_phone;
    /**
     * Index i of names and numbers, and of the adapter's rows, all come from the same cursor row,
     * so the clicked position picks the matching name and number.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> numbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        initViews();
        registerListeners();
    }

    @Override
    protected void initViews() {
        listView_phone = (ListView) findViewById(R.id.listView_phone);
        // The projection fixes the column order: getString(0) is the name and getString(1) the
        // number. A contact with several numbers gives one row per number. A null cursor leaves
        // all lists empty.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        List<String> rows = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
                numbers.add(cursor.getString(1));
                rows.add(cursor.getString(0) + "\n" + cursor.getString(1));
            }
            cursor.close();
        }
        // The empty label shows only when no row was read, including when the query returned no
        // cursor.
        findViewById(R.id.tv_phone_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView_phone.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void registerListeners() {
        listView_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is read again from this page's own intent on every tap and passed
                // through untouched; it is null when the caller sent none.
                ArrayList<ContactsEntity> contacts = getIntent().getParcelableArrayListExtra("Contacts");
                Intent intent = new Intent(context, ContactActivity.class);
                intent.putExtra("pos", -1);
                intent.putExtra("name", names.get(position));
                intent.putExtra("number", numbers.get(position));
                intent.putParcelableArrayListExtra("Contacts", contacts);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancel, keeps this list open for another pick; the
        // request code is not checked.
        if (resultCode == 2) {
            setResult(2);
            finish();
        }
    }
}
