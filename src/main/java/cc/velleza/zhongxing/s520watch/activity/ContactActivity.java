/*
 * Adds or edits one contact in the current device's phone book, then uploads the entire list back.
 * onCreate picks a layout by whether the device is a 4G watch, fills the name and number fields
 * from intent extras, and takes the "Contacts" list passed in or fetches it with GetPhoneBook. On
 * 4G devices the name carries an "@relation" suffix, chosen in a ListDialog and shown as a preset
 * drawable. Other devices take a camera or album photo, which is cropped and compressed into
 * mBitmapString as Base64. On confirm, one slot of addedContacts (chosen by pos) is overwritten
 * and SetPhoneBook sends every slot; on success it posts a refresh event, sets result 2 and
 * finishes.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.CompressConfig;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ContactsEntity;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.CameraUtils;
import cc.velleza.zhongxing.s520watch.utils.CompressImageUtil;
import cc.velleza.zhongxing.s520watch.utils.MobileTextWatcher;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.StringUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.utils.Utils;
import cc.velleza.zhongxing.s520watch.view.RoundedImageView;
import cc.velleza.zhongxing.s520watch.view.dialog.ListDialog;

import cn.yc.base.bean.message.MainMessage;

import com.jaeger.library.StatusBarUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [联系人添加页面]
 */
public class ContactActivity extends BaseActivity implements LunchModeStartActivityForResultCompatibleActivity.Command.Callback {

    private ImageButton imageButton_setting, imageButton_return;
    private Button btn_sure;

    private RoundedImageView id_ivHead;
    private EditText id_edName, id_edNumber;
    private TextView textView_title;

    /**
     * True only in add mode (no non-negative pos passed); on a successful save it decides whether
     * the refresh event is posted.
     */
    private boolean isAdd;

    /**
     * Serial of the current device, read once in onCreate; sent as "Serialnumber" when fetching
     * and as "_id" when saving.
     */
    private String selectSerial;
    /**
     * The full list that is uploaded on save; null means it has not been loaded yet, and the
     * confirm button refuses to save in that state.
     */
    private ArrayList<ContactsEntity> addedContacts;
    private PopupWindow popupWindow;

    private String ALBUM_PATH = VellezaConfig.Photo_RCV;
    /**
     * Per-device folder for local head photos; filled only for non-4G devices and left as "" on
     * 4G.
     */
    private String path = "";
    private final String contactPictrueDir = "contacts";
    private CameraUtils cameraUtils;
    private static final int REQ_CODE_PHOTO_CROP = 100;
    private static final int REQ_CODE_LOCALE_BG = 101;
    private static final int PICTURE_CODE = 102;
    private LinearLayout id_llHead;
    /**
     * Index of the edited slot in addedContacts; a negative value means add mode, and the confirm
     * handler then replaces it with the slot it chose.
     */
    private int pos = -1;
    private Bitmap photo = null;
    /**
     * Joined after pos to name the local head photo, so pos 3 gives "3_head.jpg".
     */
    private String headPic = "_head.jpg";
    private File file;
    /**
     * Read from is4GWatch() at the very start of onCreate; it picks the layout and every 4G or
     * non-4G branch below.
     */
    private boolean Is4GWatch;
    private String mNameSuffix;


    /**
     * Built on the first head tap on a 4G device and reused on later taps.
     */
    private ListDialog mDialog = null;

    /**
     * Must run after setContentView because it looks views up by id. The number field gets a
     * MobileTextWatcher driven by the format_phone string. On 4G layouts only the portrait opens
     * the chooser, since id_llHead gets no listener there.
     */
    @Override
    protected void initViews() {
        imageButton_setting = (ImageButton) findViewById(R.id.right_btn);
        imageButton_return = (ImageButton) findViewById(R.id.left_btn);
        textView_title = (TextView) findViewById(R.id.id_ivTitle);

        imageButton_setting.setVisibility(View.GONE);
        imageButton_return.setOnClickListener(listener);
        id_ivHead = (RoundedImageView) findViewById(R.id.id_ivPortrait);
        id_ivHead.setOnClickListener(listener);

        id_edName = (EditText) findViewById(R.id.id_edName);
        id_edNumber = (EditText) findViewById(R.id.id_edNumber);
        id_edNumber.addTextChangedListener(new MobileTextWatcher(id_edNumber, getString(R.string.format_phone)));

        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(listener);

        id_llHead = (LinearLayout) findViewById(R.id.id_llHead);

        if (!Is4GWatch) {
            id_llHead.setOnClickListener(listener);
        }
    }

    /**
     * Starts the helper activity's get-system-contact command with this activity as its callback,
     * so the picked contact comes back through onResult.
     */
    public void showSystemContacts(final View v) {
        LunchModeStartActivityForResultCompatibleActivity.Companion.startCommand(
                ContactActivity.this
                , new LunchModeStartActivityForResultCompatibleActivity.Command(
                        LunchModeStartActivityForResultCompatibleActivity.Companion.getCommand_GetSystemContact()
                        , this)
        );
    }

    /**
     * Overwrites both fields with the "LinkName" and "Phone" values of the picked contact and
     * ignores every other command; on 4G the current mNameSuffix is kept as is.
     */
    @Override
    public void onResult(@NotNull String command, @Nullable Bundle bundle) {
        if (LunchModeStartActivityForResultCompatibleActivity.Companion.getCommand_GetSystemContact().equals(command)) {
            String name = bundle.getString("LinkName");
            String num = bundle.getString("Phone");
            id_edName.setText(name);
            id_edNumber.setText(num);
        }
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void setStatusBar() {
        // The tab_bg colour is paired with mAlpha, which comes from the base activity.
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the layout is chosen, because the layout and all later branches depend on
        // it.
        Is4GWatch = is4GWatch();
        super.onCreate(savedInstanceState);
        setContentView(Is4GWatch ? R.layout.activity_contact_4g : R.layout.activity_contact);

        selectSerial = VellezaConfig.getCurDeviceSerialnumber();
        initViews();
        Intent intent = getIntent();
        // May be absent; the list then stays null and triggers the fetch at the end of onCreate.
        addedContacts = intent.getParcelableArrayListExtra("Contacts");

        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, so a caller that wants add mode has to pass a
        // negative "pos" explicitly.
        pos = bundle.getInt("pos");
        String name = bundle.getString("name");
        String number = bundle.getString("number");
        id_edNumber.setText(number);
        Editable ea = id_edName.getText();
        id_edName.setSelection(ea.length());

        if (!Is4GWatch) {
            // Yields ALBUM_PATH + serial + "/contacts/"; CameraUtils gets the same folder and the
            // same pos + "_head.jpg" name that edit mode reads below.
            path = ALBUM_PATH + selectSerial + File.separator + contactPictrueDir + File.separator;
            Utils.createDirs(path);
            cameraUtils = new CameraUtils(context, path);
            cameraUtils.setFileName(pos + headPic);
        }
        // Splits a stored "Name@relation" at its last "@". For example, "Tom@father" shows "Tom"
        // with suffix "@father", and "Tom@boss" shows "Tom" with "@other". "@father" has its "@"
        // at index 0, which is not > 0, so the whole text is shown and the suffix becomes
        // "@other".
        if (Is4GWatch) {
            if (!TextUtils.isEmpty(name)) {
                int index = name.lastIndexOf("@");
                if (index > 0) {
                    String suffix = name.substring(index + 1, name.length());
                    switch (suffix) {
                        case "father":
                        case "mother":
                        case "grandpa":
                        case "grandma":
                        case "uncle":
                        case "auntie":
                        case "other":
                            mNameSuffix = "@" + suffix;
                            break;

                        default:
                            mNameSuffix = "@other";
                            break;
                    }
                    id_edName.setText(name.substring(0, index));
                } else {
                    mNameSuffix = "@other";
                    id_edName.setText(name);
                }
            } else {
                mNameSuffix = "@other";
            }


        } else {
            id_edName.setText(name);
        }


        // Edit mode: 4G shows the relation drawable, and other devices show the stored local photo
        // only if that file exists and is non-empty.
        if (pos >= 0) {
            textView_title.setText(R.string.edit_contact);
            if (Is4GWatch) {
                // substring(1) drops the leading "@", so "father" rather than "@father" is looked
                // up.
                int drawable = StringUtils.Companion.searchBitmap(mNameSuffix.substring(1, mNameSuffix.length()));
                id_ivHead.setImageDrawable(getResources().getDrawable(drawable));
            } else {
                file = new File(path + pos + headPic);
                if (file.exists() && file.length() > 0) {
                    photo = BitmapFactory.decodeFile(path + pos + headPic, null);
                    id_ivHead.setImageBitmap(photo);
                }
            }
        } else {
            // Add mode; the target slot is chosen later, when the user confirms.
            isAdd = true;
            if (Is4GWatch) {
                int drawable = StringUtils.Companion.searchBitmap(mNameSuffix.substring(1, mNameSuffix.length()));
                id_ivHead.setImageDrawable(getResources().getDrawable(drawable));
            }
            textView_title.setText(R.string.add_contact);
        }

        // The save path rewrites the whole list, so the phone book is fetched here when the caller
        // passed no contacts; the list stays null until a fetch fills it.
        if (addedContacts == null || addedContacts.isEmpty()) {
            addedContacts = null;
            context.showProgressDialog(R.string.on_load_data_wait);
            GetPhoneBook();
        }
    }

    /**
     * One listener serves the back button, the head views, the three photo popup buttons and
     * confirm, dispatching on the clicked view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    break;

                case R.id.id_ivPortrait:
                case R.id.id_llHead:
                    // Non-4G devices get the camera/album popup; 4G devices get the relation list
                    // instead.
                    if (!is4GWatch()) {
                        showPopupWindow(id_ivHead);
                    } else {
                        if (mDialog == null) {
                            mDialog = new ListDialog(ContactActivity.this, new ListDialog.ItemClickListener() {
                                @Override
                                public void onItem(@NotNull String name, @NotNull String subString) {
                                    Log.e(TAG, "选择的图片" + name);
                                    mNameSuffix = name;
                                    int drawable = StringUtils.Companion.searchBitmap(mNameSuffix.substring(1, mNameSuffix.length()));
                                    id_ivHead.setImageDrawable(getResources().getDrawable(drawable));
                                    if (TextUtils.isEmpty(id_edName.getText().toString())) {
                                        if (mNameSuffix.equals("@other")) {
                                            id_edName.setText("");
                                        } else {
                                            id_edName.setText(subString);
                                        }
                                    }
                                }
                            });
                        }
                        if (mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }

                    }

                    break;

                case R.id.btn_carmera:
                    // The three request-code fields work as a state machine: the step just started
                    // gets its code and the others are set to -1, and onActivityResult dispatches
                    // on these fields. The camera writes its full image to the temp file passed as
                    // EXTRA_OUTPUT.
                    File file = getImgFile();
                    mImageUri = Uri.fromFile(file);
                    Intent intent3 = new Intent();
                    // Lets the receiving app read the URI passed to it.
                    intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent3.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent3.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    mCameraRequestCode = 10001;
                    mAlbumRequestCode = -1;
                    mCropRequestCode = -1;
                    startActivityForResult(intent3, mCameraRequestCode);

                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.btn_photo:

                    // The album pick uses code 10002; its result is then sent to the same crop
                    // step as a camera shot.
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_PICK);
                    intent2.setType("image/*");
                    mAlbumRequestCode = 10002;
                    mCropRequestCode = -1;
                    mCameraRequestCode = -1;
                    startActivityForResult(intent2, mAlbumRequestCode);

                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.btn_cancel:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.btn_sure:
                    String cNumber = MobileTextWatcher.getOriginalMobileTextWatcher(id_edNumber.getText().toString());
                    String cName = id_edName.getText().toString().trim();
                    // The number is checked before the name, so at most one toast appears per
                    // press.
                    if (cNumber.isEmpty()) {
                        ToastUtil.show(context, R.string.text_not_null_phone);
                        return;
                    }
                    if (cName.isEmpty()) {
                        ToastUtil.show(context, R.string.tips_name_not_be_null);
                        return;
                    }

                    if (!Is4GWatch) {
                        file = new File(path + pos + headPic);
                        if (file.exists() && file.length() > 0) {
                            Utils.getImageStr(path + pos + headPic);
                        }
                    } else {
                        // Appends the relation, so "Tom" with "@father" is saved as "Tom@father";
                        // with no suffix it falls back to "@other".
                        if (mNameSuffix == null || mNameSuffix.isEmpty()) {
                            cName += "@other";
                        } else {
                            cName += mNameSuffix;
                        }
                    }


                    // No save when no list was passed in and the fetch has not filled one, as
                    // the whole list sent would overwrite the watch's stored contacts.
                    if (addedContacts == null) {
                        ToastUtil.show(context, R.string.load_fail);
                        return;
                    }

                    // Non-4G lists are normalised to exactly 10 slots. A 12-entry list keeps its
                    // first 10, and a 7-entry list gets 3 blank entries. The subList is copied
                    // into a new ArrayList so the later add and set calls act on a standalone
                    // list.
                    if (!Is4GWatch) {
                        if (addedContacts.size() > 10) {
                            addedContacts = new ArrayList<>(addedContacts.subList(0, 10));
                        } else {
                            int count = 10 - addedContacts.size();
                            for (int i1 = 0; i1 < count; i1++) {
                                ContactsEntity contact = new ContactsEntity();
                                contact.setContactName("");
                                contact.setContactNumber("");
                                contact.setIconStr("");
                                addedContacts.add(contact);
                            }
                        }
                    }


                    // Add mode picks the slot. 4G appends a fresh entry, so a list of 5 gives pos
                    // 5. Non-4G takes the first slot whose name and number are both empty, and if
                    // all 10 are used it overwrites the last one (pos 9). The pos check inside the
                    // loop keeps the first match. Because pos is then non-negative, a second press
                    // after a failed save reuses the same slot.
                    if (pos <= -1) {
                        if (Is4GWatch) {//保存全部数据
                            ContactsEntity contactsEntity = new ContactsEntity();

                            pos = addedContacts.size();

                            addedContacts.add(contactsEntity);
                        } else {//保存一条

                            int size = addedContacts.size();
                            for (int i1 = 0; i1 < size; i1++) {
                                ContactsEntity cc = addedContacts.get(i1);
                                if (TextUtils.isEmpty(cc.getContactNumber())
                                        && TextUtils.isEmpty(cc.getContactName())) {
                                    if (pos <= -1) {
                                        pos = i1;
                                    }
                                }
                            }
                            if (pos <= -1) {
                                pos = size - 1;
                            }
                        }
                    }

                    // On non-4G, the slot keeps its existing icon unless a new picture was made.
                    // The slot's icon replaces mBitmapString only when that icon has at least 2
                    // non-space characters and mBitmapString is null or at most 2 characters.
                    ContactsEntity cc = addedContacts.get(pos);
                    if (!Is4GWatch) {
                        String iconData = cc.getIconStr();
                        if (iconData != null
                                && iconData.trim().length() >= 2
                                && (mBitmapString == null || mBitmapString.trim().length() <= 2)) {
                            mBitmapString = iconData;
                        }
                    }
                    if (mBitmapString == null) {
                        mBitmapString = "";
                    }
                    // 4G entries are always saved with an empty icon, whatever picture state
                    // exists.
                    String iconData = mBitmapString;
                    if (Is4GWatch) {
                        iconData = "";
                    }


                    cc.setContactNumber(cNumber);
                    cc.setContactName(cName);
                    cc.setIconStr(iconData);


                    // The dialog shown here is dismissed in SetPhoneBook's response, on success or
                    // failure.
                    context.showProgressDialog(R.string.loading);
                    SetPhoneBook();
                    break;

                default:
                    break;
            }
        }
    };

    private Uri mImageUri = Uri.parse("");
    private Uri mCropImageUri = Uri.parse("");
    /**
     * All three request-code fields start at -1, meaning no photo step is pending.
     */
    private int mAlbumRequestCode = -1;
    private int mCameraRequestCode = -1;
    private int mCropRequestCode = -1;
    private CompressImageUtil mCompressImageUtil;
    /**
     * Base64 JPEG of the latest cropped and compressed head picture; null until one is made.
     */
    private String mBitmapString = null;
    private Uri mHeaderUri = null;

    /**
     * [显示选择头像框图]
     */
    private void showPopupWindow(View v) {
        // 利用layoutInflater获得View
        final LayoutInflater inflater = LayoutInflater.from(context);
        // A new popup is inflated on every call, and its buttons are routed to the shared
        // listener.
        View view2 = inflater.inflate(R.layout.layout_pop_camera, null);

        Button btn_carmera = (Button) view2.findViewById(R.id.btn_carmera);
        Button btn_photo = (Button) view2.findViewById(R.id.btn_photo);
        Button btn_cancel = (Button) view2.findViewById(R.id.btn_cancel);

        popupWindow = new PopupWindow(view2, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        btn_carmera.setOnClickListener(listener);
        btn_photo.setOnClickListener(listener);
        btn_cancel.setOnClickListener(listener);
        // With an alpha of zero, this colour makes the popup background fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));

        popupWindow.showAtLocation(
                v, Gravity.CENTER, 0, 0);
    }

    /**
     * [获取存储图片文件]
     */
    private File getImgFile() {
        // Photos go to a "temp" folder at the root of external storage, and each file is named by
        // the current time in milliseconds plus ".jpg". Any existing file is deleted and an empty
        // one created. If creation throws, the same File is still returned, so callers always get
        // a path.
        File imgFileDir = new File(Environment.getExternalStorageDirectory(), "temp");
        if (!imgFileDir.exists()) {
            imgFileDir.mkdir();
        }
        File imgFile = new File(imgFileDir, System.currentTimeMillis() + ".jpg");
        try {
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();
            return imgFile;
        } catch (Exception e) {
            e.printStackTrace();
            return imgFile;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Built before the branches so the crop step finds the compressor ready.
            initCompress();

            Log.e(TAG, "onActivityResult crop=" + mCropRequestCode + ";result=" + resultCode + ";");
            if (mCropRequestCode == 10003) {
                logger.e(TAG, "onActivityResult 裁剪");
                mAlbumRequestCode = -1;
                mCameraRequestCode = -1;
                mCropRequestCode = -1;
                if (mCompressImageUtil == null) {
                    return;
                }

                // Runs asynchronously. On success the compressed file is decoded at reduced size,
                // encoded as Base64 and shown; a failure leaves the previous mBitmapString in
                // place.
                mCompressImageUtil.compress(mCropImageUri.getPath(), new CompressImageUtil.CompressListener() {
                    @Override
                    public void onCompressSuccess(String imgPath) {
                        mCropImageUri = Uri.parse(imgPath);
                        Bitmap bitmap = getSmallBitmap(mCropImageUri.getPath());
                        logger.e(TAG, "onCompressSuccess1 $mImageUri.path");
                        mBitmapString = bitmapToBase64(bitmap);

                        mHeaderUri = Uri.parse(imgPath);
                        id_ivHead.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onCompressFailed(String imgPath, String msg) {

                    }
                });
                return;
            }
            if (mCameraRequestCode == 10001) {
                mAlbumRequestCode = -1;
                mCameraRequestCode = -1;
                mCropRequestCode = 10003;
                // The crop reads from mImageUri, which holds the camera's output, and writes to a
                // new temp file.
                mCropImageUri = Uri.fromFile(getImgFile());
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.setDataAndType(mImageUri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 400);
                cropIntent.putExtra("aspectY", 400);
                cropIntent.putExtra("outputX", 400);
                cropIntent.putExtra("outputY", 400);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("output", mCropImageUri);
                cropIntent.putExtra("return-data", Utils.isReturnData());
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                cropIntent.putExtra("noFaceDetection", true);
                startActivityForResult(cropIntent, mCropRequestCode);
                return;
            }
            if (mAlbumRequestCode == 10002) {
                logger.e(TAG, "onActivityResult 相册返回" + data);
                mAlbumRequestCode = -1;
                mCameraRequestCode = -1;
                mCropRequestCode = 10003;
                if (data != null) {
                    // The picked image's URI becomes the crop source, in place of the camera file.
                    Uri uri = data.getData();
                    logger.e(TAG, "onActivityResult 相册返回1" + uri);
                    mImageUri = uri;
                    mCropImageUri = Uri.fromFile(getImgFile());
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropIntent.setDataAndType(mImageUri, "image/*");
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra("aspectX", 400);
                    cropIntent.putExtra("aspectY", 400);
                    cropIntent.putExtra("outputX", 400);
                    cropIntent.putExtra("outputY", 400);
                    cropIntent.putExtra("scale", true);
                    cropIntent.putExtra("output", mCropImageUri);
                    cropIntent.putExtra("return-data", Utils.isReturnData());
                    cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    cropIntent.putExtra("noFaceDetection", true);
                    startActivityForResult(cropIntent, mCropRequestCode);
                }
            }
        }
    }

    /**
     * Built once and reused for every later photo.
     */
    private void initCompress() {
        if (mCompressImageUtil == null) {
            CompressConfig config = new CompressConfig.Builder()
                    .setMaxSize(1000)
                    .setMaxPixel(800)
                    .enableReserveRaw(true)
                    .create();
            mCompressImageUtil = new CompressImageUtil(ContactActivity.this, config);
        }
    }


    /**
     * Runs the request on a new thread with the device serial. The response turns three parallel
     * JSON arrays, PL, Name and Icon, into one ContactsEntity per index. Any missing array simply
     * leaves that field unset.
     */
    private void GetPhoneBook() {
        Log.e(TAG, "GetPhoneBook()");
        mApiExcutor.excuteOnNewThread(Api.SHX520GetPhoneBook_V2,
                new ApiAction<JSONObject>() {

                    @Override
                    public JSONObject request(int taskId) {
                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("Serialnumber", selectSerial);
                        return NetHelper.getInstance().invoke(taskId, args,
                                JSONObject.class, context);
                    }

                    @Override
                    public void response(ReturnValue result) {
                        // The dialog dismissed here is the one opened in onCreate before the
                        // fetch.
                        ContactActivity.this.dismissProgressDialog();
                        if (result.isSuccess) {
                            JSONObject job = (JSONObject) result.result;
                            try {
                                // The result is parsed again from its string form into a fresh
                                // JSONObject.
                                JSONObject object = new JSONObject(result.result.toString());
                                JSONArray arrayPL = object.optJSONArray("PL");
                                JSONArray arrayName = object.optJSONArray("Name");
                                JSONArray arrayIcon = object.optJSONArray("Icon");

                                // onCreate cleared the list before fetching, so a passed-in empty
                                // list is replaced by the fetched one.
                                if (addedContacts == null) {
                                    addedContacts = new ArrayList<>();
                                }
                                // 4G reads as many entries as the Name array holds, while other
                                // devices always read exactly 10 slots.
                                int max = Is4GWatch ? (arrayName.length()) : 10;
                                for (int i = 0; i < max; i++) {
                                    ContactsEntity entity = new ContactsEntity();
                                    if (arrayPL != null) {
                                        entity.setContactNumber(arrayPL.getString(i));
                                    }
                                    if (arrayIcon != null) {
                                        entity.setIconStr(arrayIcon.getString(i));
                                    }
                                    if (arrayName != null) {
                                        entity.setContactName(arrayName.getString(i));
                                    }
                                    // Entries appended before a parse exception stay in the list,
                                    // because the list already exists when the loop starts.
                                    addedContacts.add(entity);
                                }

                            } catch (JSONException e) {
                                logger.e("lym", "GetPhoneBook===" + e.toString());
                            } catch (Exception e) {
                                logger.e("lym", "GetPhoneBook===e1" + e.toString());
                            }

                        } else {
                            ToastUtil.show(context, context.getResources().getString(R.string.load_fail));
                        }
                    }
                }, null);
    }

    /**
     * Sends the whole list, not just the edited entry. The three arrays are filled in list order,
     * so index i of PL, Name and Icon together describe one contact. The request body is built on
     * the worker thread from the current addedContacts.
     */
    private void SetPhoneBook() {
        Log.e(TAG, "SetPhoneBook");
        mApiExcutor.excuteOnNewThread(Api.SHX520SetPhoneBook_V2,

                new ApiAction<String>() {

                    @Override
                    public String request(int taskId) {
                        Log.e(TAG, "SetPhoneBook request");
                        JSONObject obj = new JSONObject();
                        JSONArray arrayPL = new JSONArray();
                        JSONArray arrayName = new JSONArray();
                        JSONArray arrayIcon = new JSONArray();

                        for (ContactsEntity en : addedContacts) {
                            arrayPL.put(en.getContactNumber());
                            arrayName.put(en.getContactName());
                            arrayIcon.put(en.getIconStr());
                        }


                        try {
                            obj.put("_id", selectSerial);
                            obj.put("PL", arrayPL);
                            obj.put("Name", arrayName);
                            obj.put("Icon", arrayIcon);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        String s2 = obj.toString();
                        JSONObject jsonObject = new JSONObject();


                        try {
                            jsonObject.put("entity", s2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Embeds the object as raw JSON inside "entity", not as a quoted string,
                        // for example {"entity":{"_id":...,"PL":[...],"Name":[...],"Icon":[...]}}.
                        String s33 = "{\"entity\":" + s2 + "}";
                        return mNetHelper.invoke(
                                taskId, s33, String.class,
                                context);
                    }

                    @Override
                    public void response(ReturnValue result) {
                        Log.e(TAG, "SetPhoneBook response=" + result.toString());
                        context.dismissProgressDialog();
                        if (result.isSuccess) {
                            context.dismissProgressDialog();
                            Utils.deleteFileAll(new File(path));
                            if (isAdd && Is4GWatch) {
                                EventBus.getDefault().post(new MainMessage("Key_FamilyProtectFragment_refreshData".hashCode(), "Key_FamilyProtectFragment_refreshData"));
                            }
                            if (!isAdd) {
                                EventBus.getDefault().post(new MainMessage("Key_FamilyProtectFragment_refreshData".hashCode(), "Key_FamilyProtectFragment_refreshData"));
                            }
                            setResult(2);
                            finish();
                        } else {
                            ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_fail));
                        }
                    }
                }, null);
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, and the second decodes with a sample
     * size aimed at about 480x800.
     */
    private Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * For example, a 1200x2000 image gives a heightRatio of 2000/800 = 2 and a widthRatio of
     * 1200/480 = 2, so every second pixel is kept in each direction.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with DEFAULT flags, which wrap
     * lines in the output. Returns null for a null bitmap or on an IOException.
     */
    private String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
