/*
 * Shows the current device's step counts as a bar chart that switches between two views: the
 * months of the current calendar year, and the days of one month. On view creation the chart is
 * configured and a server fetch starts. The fetched daily records each get a local id, are written
 * to the local database and are summed per month for the first display. Tapping a nonzero month
 * bar re-reads every stored record and shows that month's days, and the next tap re-reads them and
 * returns to the months. Each view builder sets formate, chartTitle, desc and descSteps before
 * setData reads them.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Pedometer;
import cc.velleza.zhongxing.s520watch.formatter.DateComparator;
import cc.velleza.zhongxing.s520watch.formatter.DayAxisValueFormatter;
import cc.velleza.zhongxing.s520watch.formatter.MouthAxisValueFormatter;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers itself as the chart's selection listener, so taps on bars reach onValueSelected, which
 * drives the switch between views.
 */
public class ChartsFragment extends BaseFragment implements OnChartValueSelectedListener {

    protected BarChart id_mChart;
    private TextView id_tvTips;
    private TextView id_tvAvargerStep;
    private TextView id_tvTotalValue;
    private TextView id_tvAvargerValue;
    private TextView textView_title;
    /**
     * Records behind the bars now shown: monthly totals in the month view, raw daily records in
     * the day view. Replaced as a whole by handleListData.
     */
    private List<SHX520Pedometer> dataList = new ArrayList<SHX520Pedometer>();
    private String chartTitle;
    private DBManager mDBManager;
    private String desc;
    private String descSteps;
    private TextView tv_task;
    private static final String MOUTHFORMATE = "M";
    private static final String YEARFORMATE="yyyy";
    /**
     * Date pattern that maps a record's date to a bar position: "M" gives the month number in the
     * month view, "d" gives the day of month in the day view. It must be set before setData runs.
     */
    private String formate;
    /**
     * Month number, 1 to 12, of the bar last tapped in the month view. Used for the day view's
     * label and its day count.
     */
    private int fliterMouth = 0;
    private static final int MOUTH_OF_YEAR = 12;
    /**
     * Labels indexed by month number minus one. onCreateView replaces them with the localized
     * resource array.
     */
    protected String[] mMonths = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
    /**
     * True while the month view is on screen, so that the next qualifying tap opens a day view.
     * False while a day view is shown.
     */
    private boolean isDay = true;

    public ChartsFragment() {
        super();
        // The OEM helper receives this fragment, and its oem() hook runs once the view exists.
        setOEMBaseFragment(new OEMChartsFragment(this));
    }

    @Override
    public void onDestroyView() {
        // initNavBar made the task label visible, so it is hidden here so that it does not stay on
        // the navigation bar after this view is torn down.
        if(tv_task!= null){
            tv_task.setVisibility(View.GONE);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(oemBaseFragment != null){
            oemBaseFragment.oem();
        }
    }

    @Override
    public void initNavBar(View root) {
        super.initNavBar(root);
        if (root == null) {
            return;
        }
        textView_title = (TextView) root.findViewById(R.id.title);
        // Overwritten by the setText at the end of this method, so the title finally shows
        // function_pedometer.
        textView_title.setText(R.string.pedometer);
        ImageButton button = (ImageButton)root.findViewById(R.id.ibt_settings);
        FrameLayout frameLayout=(FrameLayout)root.findViewById(R.id.rl_layout);
            frameLayout.setVisibility(View.VISIBLE);
        tv_task = (TextView)root.findViewById(R.id.is_tv);
        tv_task.setText(R.string.task);
        tv_task.setTextColor(Color.WHITE);
        tv_task.setTextSize(20);
            tv_task.setVisibility(View.VISIBLE);
            // The settings button is hidden and stripped of its images, which leaves the task
            // label as the only action in this slot.
            button.setVisibility(View.GONE);
            button.setBackgroundDrawable(null);
            button.setImageDrawable(null);
        tv_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentChildrenInteractionFragment mParentChildrenInteractionFragment= new ParentChildrenInteractionFragment();//获取fragment
                FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();//开启一个事务
                // Records this class as the previous page for the fragment being opened.
                mParentChildrenInteractionFragment.setPreviousPage(ChartsFragment.class);
                if (!mParentChildrenInteractionFragment.isAdded()) {//如果当前的fragment没有被add则add
                    fragmentTransaction.add(R.id.layout_fragment_listitem, mParentChildrenInteractionFragment);
                }
                fragmentTransaction.show(mParentChildrenInteractionFragment);//显示fragment
                // Adding the transaction to the back stack makes the back key return to this
                // chart.
                fragmentTransaction.addToBackStack(mParentChildrenInteractionFragment.getClass().getName());//将fragment添加到栈里 这样按返回键的时候才会返回到这个fragment
                context.addFragment(mParentChildrenInteractionFragment);//将fragment添加到自己的动态数组中
                fragmentTransaction.commit();//不要忘记提交
            }
        });
        textView_title.setText(R.string.function_pedometer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        // The inflated view is kept across view re-creations, so views, labels and month names are
        // looked up only once. The database manager and initChart below still run every time, so
        // each re-creation fetches again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_charts, null);
            id_mChart = (BarChart) rootView.findViewById(R.id.id_mChart);
            id_tvTips = (TextView) rootView.findViewById(R.id.id_tvTips);
            id_tvAvargerStep = (TextView) rootView.findViewById(R.id.id_tvAvargerStep);
            id_tvTotalValue = (TextView) rootView.findViewById(R.id.id_tvTotalValue);
            id_tvAvargerValue = (TextView) rootView.findViewById(R.id.id_tvAvargerValue);
            desc = getResources().getString(R.string.text_inyear_steps);
            descSteps  =getResources().getString(R.string.text_average_mouth_steps);
            mMonths = getResources().getStringArray(R.array.month_array);
        }
        mDBManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 0);
        initChart();
        return rootView;
    }

    private void initChart() {
        id_mChart.setDrawBarShadow(false);
        id_mChart.setDrawValueAboveBar(true);
        id_mChart.getDescription().setEnabled(false);
        // Value labels above the bars are drawn only while fewer than 60 entries are visible.
        id_mChart.setMaxVisibleValueCount(60);
        id_mChart.setPinchZoom(false);
        id_mChart.setDrawGridBackground(false);
        id_mChart.getAxisRight().setDrawLabels(false);
        // The right axis is disabled here, so its settings further down do not show.
        id_mChart.getAxisRight().setEnabled(false);
        id_mChart.setScaleYEnabled(false);
        id_mChart.setScaleXEnabled(false);
        id_mChart.setDoubleTapToZoomEnabled(false);
        id_mChart.setDragEnabled(true);
        // A minimum horizontal zoom of 3.6 with user scaling off leaves only part of the axis
        // visible, and dragging scrolls through the rest.
        id_mChart.setScaleMinima(3.6f,0);
        id_mChart.setFitBars(false);
        id_mChart.setBorderWidth(0);
        id_mChart.setTouchEnabled (true);
        id_mChart.setOnChartValueSelectedListener(this);
        XAxis xAxis = id_mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setSpaceMin(0f);
        xAxis.setXOffset(0);


        YAxis leftAxis = id_mChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(5,2,100);

        YAxis rightAxis = id_mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        Legend l = id_mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.SQUARE);
        // A form size of zero hides the colour square, so the legend shows only the chartTitle
        // text.
        l.setFormSize(0);
        l.setTextSize(18f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);
        // The dialog stays until the fetch's response or onError stops it.
        context.showProgressDialog(R.string.loading);
        getPedometerByDay();
        id_mChart.animateXY(2000, 3000);
    }

    private void setData(int count) {
        // X runs from 0 to count+1 and the bars sit at 1 through count, which leaves an empty slot
        // at each end.
        id_mChart.getXAxis().setAxisMinimum(0f);
        id_mChart.getXAxis().setAxisMaximum(count+1);
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        int currentMouth = 0;
        Date currentDate = new Date(System.currentTimeMillis());
        String currentYear = DateUtil.format(YEARFORMATE, currentDate);
        // Parsed with formate, so this is the current month in the month view and today's day of
        // month in the day view. The chart scrolls to that bar.
        String tempMouth = DateUtil.format(formate,new Date(System.currentTimeMillis()));
        currentMouth = Integer.parseInt(tempMouth);
        int year = Integer.parseInt(currentYear);
        double sum = 0;
        // 1-based position of the last bar that has data, -1 if none
        int dataSize = -1;
        // Builds one bar per slot. For example, with count 12, slot i=2 becomes bar x=3 and takes
        // the value of a current-year record whose month is 3, or 0 if none matches.
        for (int i = 0; i < count; i++){
            float val = 0f;
            for(int index =0 ; index < dataList.size(); index++){
            Date date = dataList.get(index).getUDate();
            String mouth = DateUtil.format(formate,date);
                String tempYear = DateUtil.format(YEARFORMATE, date);
                int mouthIndex = Integer.parseInt(mouth);
                int yearIndex = Integer.parseInt(tempYear);
            if( i + 1 == mouthIndex && year == yearIndex){
                val = dataList.get(index).getValue();
                sum = sum + val;
                dataSize = i + 1;
                // Only the first matching record in dataList order counts toward a bar. Later
                // records for the same slot are ignored.
                break;
            }
            }
            values.add(new BarEntry((float)(i+1),val));
        }
        id_mChart.moveViewToX(currentMouth);
        // An existing dataset is refilled in place so that its colours and text settings are kept.
        // Otherwise a styled dataset is built once.
        if (id_mChart.getData() != null && id_mChart.getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet)id_mChart.getData().getDataSetByIndex(0);
            set.setValues(values);
            set.setLabel(chartTitle);
            id_mChart.getData().notifyDataChanged();
            id_mChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            BarDataSet set1 = new BarDataSet(values, chartTitle);
            set1.setColors(new int[]{getResources().getColor(R.color.bar_color)});
            set1.setBarBorderWidth(0);
            set1.setBarShadowColor(getResources().getColor(R.color.black));
            List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(12f);
            data.setBarWidth(0.8f);
            data.setDrawValues(true);
            data.setValueTextColor(getResources().getColor(R.color.bar_color));
            id_mChart.setData(data);
        }
        id_tvTips.setText(desc);
        id_tvAvargerStep.setText(descSteps);
        id_tvTotalValue.setText( ""+(int)sum);
        // The average divides by the last bar with data, so empty slots before it count as zeros.
        // For example, Jan 3000 and Mar 6000 give a total of 9000 and an average of 9000/3 = 3000.
        // With no data the total is 0 and the average shows 0.
        id_tvAvargerValue.setText(""+(int)(sum/dataSize));
    }


    /**
     * 根据设备序列号查询计步信息，保存到数据库并按月汇总
     */
    private void getPedometerByDay() {

        // Fetches the device's daily step records by serial number, stores each one locally, then
        // shows the monthly totals.
        mApiExcutor.excuteOnNewThread(Api.SearchSHX520Pedometer, new ApiAction<List<SHX520Pedometer>>() {
            @Override
            public List<SHX520Pedometer> request(int pageIndex) {

                String serialNumber = VellezaConfig.getCurDeviceSerialnumber();
                return (List<SHX520Pedometer>) mNetHelper.invokeReturnCollection(Api.SearchSHX520Pedometer,
                        String.format("{'Serialnumber':'%s'}", serialNumber), SHX520Pedometer.class, context);
            }

            @Override
            public void response(ReturnValue data) {
                context.stopProgressDialog();
                // A null result leaves the chart as it is, with the dialog already stopped.
                if (data.result == null)
                    return;

                List<SHX520Pedometer> datas = (List<SHX520Pedometer>) data.result;
                // Standard offset from UTC in minutes, with daylight saving ignored. For example,
                // UTC+8 gives 480.
                int currentTimeZone = (TimeZone.getDefault().getRawOffset() / 60000);
                for (SHX520Pedometer step : datas) {
                    // The id joins serial, day and offset. For example, "SN_2020-05-01+480" for
                    // UTC+8. A negative offset keeps its own minus sign, such as "-300", so the
                    // same day under the same offset always yields the same id.
                    step.set_id(step.getSerialnumber() + "_" + DateUtil.format("yyyy-MM-dd", step.getUDate())
                            + (currentTimeZone >= 0 ? "+" + currentTimeZone : currentTimeZone));
                    step.setTimeZoneOffset(currentTimeZone);
                    boolean addCount = mDBManager.addOrUpdate(step);
                    logger.w("loadLasted7daysStepsData()", "step._id=" + step.get_id() + " addOrUpdate "
                            + (addCount ? "Successed" : "failed"));
                }
                // The monthly totals come from this fetched list, not from the database. Later
                // view switches read the database instead.
                collectionMouth(datas);
            }

            @Override
            public void onError(Throwable error) {
                // On failure only the dialog is dismissed, and the chart keeps any data it already
                // had.
                context.stopProgressDialog();
            }
        }, null);
    }

    /**
     * 查询每月的计步数
     */
    private void getPedometerByMonth() {

        // Alternative month view that takes per-month records straight from the server and charts
        // them without local summing or storing.
        mApiExcutor.excuteOnNewThread(Api.SearchSHX520PedometerByMonth, new ApiAction<List<SHX520Pedometer>>() {
            @Override
            public List<SHX520Pedometer> request(int pageIndex) {

                String serialNumber = VellezaConfig.getCurDeviceSerialnumber();
                return (List<SHX520Pedometer>) mNetHelper.invokeReturnCollection(Api.SearchSHX520PedometerByMonth,
                        String.format("{'Serialnumber':'%s'}", serialNumber), SHX520Pedometer.class, context);
            }

            @Override
            public void response(ReturnValue data) {
                context.stopProgressDialog();
                if (data.result == null)
                    return;
                List<SHX520Pedometer> datas = (List<SHX520Pedometer>) data.result;
                formate = MOUTHFORMATE;
                Date currentDate = new Date(System.currentTimeMillis());
                String currentYear = DateUtil.format(YEARFORMATE, currentDate);
                chartTitle = ("The year " + currentYear);
                desc = getResources().getString(R.string.text_inyear_steps) +"("+currentYear+")";
                descSteps = getResources().getString(R.string.text_average_mouth_steps);
                MouthAxisValueFormatter mouthAxisValueFormatter = new MouthAxisValueFormatter(mMonths);
                id_mChart.getXAxis().setValueFormatter(mouthAxisValueFormatter);
                handleListData(datas);
                setData(MOUTH_OF_YEAR);
                id_mChart.invalidate();
            }
        }, null);
    }

    private void handleListData(List<SHX520Pedometer> datas) {
        // Sorts by DateComparator before storing. The same records are also copied into the shared
        // Utils.stepsList for use outside this fragment.
        Collections.sort(datas, new DateComparator());
        dataList.clear();
        dataList.addAll(datas);
        Utils.stepsList.clear();
        Utils.stepsList.addAll(datas);
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Both views are rebuilt from the full database contents on each selection.
        if (e == null)
            return;
        BarEntry barEntry =  (BarEntry)e;
        float y_value= barEntry.getY();
        int y = (int)y_value;
        List<SHX520Pedometer> dbData = getDataFromDB();
        if(isDay){
            // A tap on an empty month opens nothing, and the month view stays.
            if(y > 0){
                isDay = false;
                float x_value = barEntry.getX();
                int x = (int)x_value;
                logger.e("lym","x-value"+x);
                // The bar's x value is the month number, because month bars sit at x = month.
                fliterMouth = x;
                fliterMouth(fliterMouth,dbData);
            }
        }else{
            // In the day view any tap returns to the month totals, which are summed again from the
            // database.
            isDay=true;
            collectionMouth(dbData);
        }
    }

    @Override
    public void onNothingSelected() {

    }

    /*
    过滤出某个月的数据
     */
    private void fliterMouth(int mouth,List<SHX520Pedometer> dbData) {
        // A null database result leaves the current view unchanged. Note that onValueSelected has
        // already cleared isDay by then.
        if (dbData == null)
            return;
        List<SHX520Pedometer> mouthData = new ArrayList<SHX520Pedometer>();
        Date currentDate = new Date(System.currentTimeMillis());
        String currentYear = DateUtil.format(YEARFORMATE, currentDate);
        int year = Integer.parseInt(currentYear);
        for(int index=0; index<dbData.size(); index++){
            Date date = dbData.get(index).getUDate();
            String tempMouth = DateUtil.format(MOUTHFORMATE,date);
            String tempYear = DateUtil.format(YEARFORMATE, date);
            int mouthIndex = Integer.parseInt(tempMouth);
            int yearIndex = Integer.parseInt(tempYear);
            // Keeps every record of the given month in the current year. Records with the same
            // month from other years are dropped.
            if (mouthIndex == mouth && year == yearIndex){
                mouthData.add(dbData.get(index));
            }
        }
        formate = "d";
        String tempMouth = "";
        // For example, fliterMouth 3 picks mMonths[2] and builds labels such as "Mar 2020".
        if(fliterMouth >0){
            int mouthIndex = fliterMouth -1;
            tempMouth = mMonths[mouthIndex] + " ";
        }
        chartTitle = (tempMouth + currentYear);
        desc = getResources().getString(R.string.text_inmouth_steps)+"("+tempMouth+")";
        descSteps = getResources().getString(R.string.text_average_steps);
        DayAxisValueFormatter dayAxisValueFormatter = new DayAxisValueFormatter();
        id_mChart.getXAxis().setValueFormatter(dayAxisValueFormatter);
        handleListData(mouthData);
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month changes, so that a current date like the 31st
        // cannot push the computed date into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, (fliterMouth -1));
        // Number of days in the chosen month, from 28 to 31. For example, February of a leap year
        // gives 29 bars.
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setData(count);
        // Fixes the window to six day slots wide, so the rest of the month is reached by dragging.
        id_mChart.setVisibleXRange(6,6);
        id_mChart.invalidate();
    }

    /*
    mouth数据整合
     */
    private void collectionMouth(List<SHX520Pedometer> dbData) {
        if (dbData == null)
            return;
        List<SHX520Pedometer> mouthData = new ArrayList<SHX520Pedometer>();
        Date currentDate = new Date(System.currentTimeMillis());
        String currentYear = DateUtil.format(YEARFORMATE, currentDate);
        int year = Integer.parseInt(currentYear);
        // Walks months 1 to 12 and sums the current-year records of each one into a single
        // synthetic record.
        for(int index = 1; index < MOUTH_OF_YEAR+1; index ++ ){
            int sum = 0;
            SHX520Pedometer shx520Pedometer = new SHX520Pedometer();
            for(int i =0; i < dbData.size(); i++){
                    Date date = dbData.get(i).getUDate();
                    String tempMouth = DateUtil.format(MOUTHFORMATE, date);
                    String tempYear = DateUtil.format(YEARFORMATE, date);
                    int mouthIndex = Integer.parseInt(tempMouth);
                    int yearIndex = Integer.parseInt(tempYear);
                    if (mouthIndex == index && year == yearIndex) {
                        sum=sum+(dbData.get(i).getValue());
                        shx520Pedometer.setSerialnumber(dbData.get(i).getSerialnumber());
                        // The synthetic record takes the date of a matching record, so formatting
                        // it with "M" in setData places it on this month's bar.
                        shx520Pedometer.setUDate(dbData.get(i).getUDate());
                        shx520Pedometer.setValue(sum);
                    }
            }
            // Months with no steps get no record, so setData draws a zero bar for them.
            if(sum > 0){
                mouthData.add(shx520Pedometer);
            }
        }
        formate = MOUTHFORMATE;
        chartTitle = ("The year " + currentYear);
        desc = getResources().getString(R.string.text_inyear_steps) +"("+currentYear+")";
        descSteps = getResources().getString(R.string.text_average_mouth_steps);
        MouthAxisValueFormatter mouthAxisValueFormatter = new MouthAxisValueFormatter(mMonths);
        id_mChart.getXAxis().setValueFormatter(mouthAxisValueFormatter);
        handleListData(mouthData);
        setData(MOUTH_OF_YEAR);
        // The month view shows five month slots at a time.
        id_mChart.setVisibleXRange(5,5);
        id_mChart.invalidate();
    }

    private  List<SHX520Pedometer> getDataFromDB(){
        List<SHX520Pedometer> pedometers = null;
        // The table is named after the entity's simple class name, and every stored row is
        // returned regardless of serial number or year.
        String tableName = SHX520Pedometer.class.getSimpleName();
        String querySQL = "select * from " + tableName;
        pedometers = mDBManager.findBySql(SHX520Pedometer.class,querySQL, null);
        return pedometers;
    }
}
