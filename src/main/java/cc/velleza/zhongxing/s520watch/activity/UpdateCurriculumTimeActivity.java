/*
 * Copies the lesson list from the intent into its own ArrayList and shows one formatted row per
 * lesson through an ArrayAdapter backed by the rows list. Edits go straight into the lesson
 * objects through two 24-hour time pickers, the end picker opening from the start picker's
 * callback. After each change updateRows rebuilds every row string and notifies the adapter. Save
 * returns the same list object under the same extra key.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.entity.ClassInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 修改上课时间: the start and end of each lesson of the curriculum (extra "mClassInfoEntityList").
 * A lesson tapped asks for its start, then for its end; save hands the list back (RESULT_OK, the
 * same extra), back drops the changes.
 */
public class UpdateCurriculumTimeActivity extends BaseActivity {

    private ArrayList<ClassInfoEntity> mClassInfoEntityList;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView_lesson_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_curriculum_time);
        // The extra is cast without a check; when it is missing the page starts with an empty list
        // and shows no rows.
        List<ClassInfoEntity> list = (List<ClassInfoEntity>) getIntent().getSerializableExtra("mClassInfoEntityList");
        mClassInfoEntityList = list == null ? new ArrayList<ClassInfoEntity>() : new ArrayList<>(list);
        initViews();
        registerListeners();
    }

    @Override
    protected void initViews() {
        listView_lesson_time = (ListView) findViewById(R.id.listView_lesson_time);
        // The adapter keeps a reference to rows, so updateRows must clear and refill this same
        // list rather than assign a new one.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView_lesson_time.setAdapter(adapter);
        updateRows();
    }

    private void updateRows() {
        rows.clear();
        for (int i = 0; i < mClassInfoEntityList.size(); i++) {
            ClassInfoEntity lesson = mClassInfoEntityList.get(i);
            // The row number is position + 1 and the times are zero-padded: a first lesson from
            // 8:05 to 8:45 shows as "1    08:05 ~ 08:45".
            rows.add(String.format(Locale.getDefault(), "%d    %02d:%02d ~ %02d:%02d", i + 1,
                    lesson.Start_H, lesson.Start_M, lesson.End_H, lesson.End_M));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void registerListeners() {
        listView_lesson_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lesson is the list element itself, so the pickers change the list that save
                // returns; it is final so the nested listeners can write to it.
                final ClassInfoEntity lesson = mClassInfoEntityList.get(position);
                // The pickers start at the lesson's current values and use the 24-hour view (the
                // last argument, true).
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        lesson.Start_H = hour;
                        lesson.Start_M = minute;
                        // The new start is stored and shown before the end picker opens, so
                        // dismissing the end picker keeps the new start with the old end.
                        // Dismissing the start picker changes nothing and never opens the end
                        // picker.
                        updateRows();
                        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker picker, int hour, int minute) {
                                lesson.End_H = hour;
                                lesson.End_M = minute;
                                updateRows();
                            }
                        }, lesson.End_H, lesson.End_M, true).show();
                    }
                }, lesson.Start_H, lesson.Start_M, true).show();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ArrayList goes through the Serializable putExtra overload, matching the
                // getSerializableExtra read in onCreate.
                setResult(RESULT_OK, new Intent().putExtra("mClassInfoEntityList", mClassInfoEntityList));
                finish();
            }
        });
    }
}
