/*
 * Lets the user add a family member with a nickname, sex, birthday and optional icon, then opens
 * the animation category setting screen for the new member. The icon is picked from the gallery,
 * cropped to a 300-pixel square, shown, and saved as a PNG in the external cache. That file, held
 * in uploadIconFile, decides at submit time whether an upload runs first. A successful upload
 * passes the returned icon path to addUserFamily, which posts the member, publishes the resulting
 * UserFamily on the default EventBus and forwards it to AnimTypeSettingActivity before finishing.
 * The birthday is kept in birthdayCalendar, updated by the date picker and read when posting.
 */
package cn.zenvoto.family.activity.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class UserFamilyAddActivity extends BaseActivity implements View.OnClickListener {
    private EditText etNickName;
    private RadioGroup rgBabySex;
    private TextView tvBirthday;
    private HashMap<String, Object> apiParams = new HashMap<>();
    /**
     * Request codes for the two steps of icon selection; onActivityResult uses them to tell the
     * gallery pick apart from the crop.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_PHOTO_CUT = 2;
    private ImageView ivUserIcon;
    private Button btnSubmit;
    /**
     * Cropped icon waiting to be uploaded; null when none was chosen, when saving failed, or after
     * a successful upload.
     */
    private File uploadIconFile;
    private HttpUtil httpUtil = new HttpUtil();
    private DatePickerDialog datePickerDialog;
    private Calendar birthdayCalendar;
    private UserFamily userFamily;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_family_add);
        initViews();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvBirthday = find(R.id.tv_baby_birthday);
        tvBirthday.setOnClickListener(this);
        btnSubmit = find(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        etNickName = find(R.id.et_baby_nickname);
        // Puts the cursor after any prefilled text.
        etNickName.setSelection(etNickName.getText().length());
        rgBabySex = find(R.id.rg_baby_sex);
        birthdayCalendar = Calendar.getInstance();
        // Default birthday of 1 January 2010 at midnight (Calendar months start at 0), used if the
        // picker is never opened.
        birthdayCalendar.set(2010, 0, 1, 0, 0, 0);
        ivUserIcon = find(R.id.iv_user_icon);
        ivUserIcon.setOnClickListener(this);
    }

    private void showDatePickerDialog() {
        // The dialog is built once and reused on later taps.
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based: picking 5 March 2015 gives 2, which is stored as
                    // is in the Calendar and shown as 2015-3-5.
                    birthdayCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    tvBirthday.setText((year) + "-" + (1 + monthOfYear) + "-" + dayOfMonth);
                }
            }, 2010, 0, 1);
            // Dates are bounded below by a fixed value and above by the moment the dialog was
            // first built.
            datePickerDialog.getDatePicker().setMinDate(631123200000L);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Uploads uploadIconFile. On code 200 it continues to addUserFamily with the returned path, or
     * null when the path is empty. Any other code or a network failure stops before the member is
     * added.
     */
    private void uploadUserIcon() {
        httpUtil.upload("http://app.example/kk-service/user/uploadIcon", uploadIconFile, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("上传头像中...");
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                showToast("上传失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> json = JSON.parseObject(result,new TypeReference<JsonBean<String>>() {}.getType());
                if (200 == json.getCode()) {
                    // Cleared so a retry after a failed add does not upload the same file again.
                    uploadIconFile = null;
                    if (TextUtils.isEmpty(json.getData())) {
                        addUserFamily(null);
                    } else {
                        addUserFamily(json.getData());
                    }
                } else {
                    showToast("上传失败");
                }
            }
        });
    }

    private void addUserFamily(String userIcon) {
        final String nickName = etNickName.getText().toString().trim();
        if (!TextUtils.isEmpty(userIcon)) {
            apiParams.put("familyIcon", userIcon);
        }
        apiParams.put("familyName", nickName);
        // Sent as epoch milliseconds of the chosen local midnight.
        apiParams.put("familyBirthday", birthdayCalendar.getTimeInMillis());
        // Sex is "1" unless the boy button is checked, which gives "0"; with nothing checked it
        // stays "1".
        String familySex = "1";
        if (rgBabySex.getCheckedRadioButtonId() == R.id.rg_baby_sex_boy) {
            familySex = "0";
        }
        apiParams.put("familySex", familySex);
        final String sexValue = familySex;
            httpUtil.post("http://app.example/kk-service/userFamily/add", apiParams, new OnRequest() {
                @Override
                public void onStart() {
                    showProgressDialog("正在添加，请稍候");
                }

                @Override
                public void onFailure(String error) {
                    hideProgressDialog();
                    showToast("添加失败");
                }

                @Override
                public void onSuccess(String result) {
                    hideProgressDialog();
                    JsonBean<JSONObject> json =JSON.parseObject(result,new TypeReference<JsonBean<JSONObject>>() {}.getType());
                    if (json.getCode() == 200) {
                        showToast("添加成功，请设置动画分类");
                            // Apart from familyId, which is read from the response data, the
                            // UserFamily is built from the values just sent. It is posted on the
                            // EventBus and passed to AnimTypeSettingActivity, and then this screen
                            // finishes.
                            Intent intent = new Intent(UserFamilyAddActivity.this, AnimTypeSettingActivity.class);
                            userFamily=new UserFamily();
                            userFamily.setFamilyName(nickName);
                            userFamily.setFamilyBirthday(birthdayCalendar.getTimeInMillis());
                            userFamily.setFamilySex(sexValue);
                            userFamily.setFamilyIcon(userIcon);
                            userFamily.setFamilyId(json.getData().getLong("familyId"));
                            EventBus.getDefault().post(userFamily);
                            intent.putExtra("userFamily", userFamily);
                            startActivity(intent);
                            finish();
                    } else {
                        showToast("添加失败");
                    }
                }
            });
    }

    /**
     * Only the nickname is checked, because sex and birthday always have a value.
     */
    private void submit() {
        String nickName = etNickName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            showToast(R.string.please_input_baby_nickname);
            return;
        }
        if (uploadIconFile != null) {
            uploadUserIcon();
        } else {
            addUserFamily(null);
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    private void startPhotoZoom(Uri uri, int size) {
        // Asks an external crop activity for a square crop of size by size pixels, returned as a
        // Bitmap under the data extra, which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_CUT);
    }

    private void saveBitmap(Bitmap bitmap) {
        // Each save writes a new timestamp-named PNG under a cache subfolder, which is created on
        // first use.
        File userIconTmpDir = new File(getExternalCacheDir() + "/UserIconTmp");
        if (!userIconTmpDir.exists()) {
            userIconTmpDir.mkdirs();
        }
        uploadIconFile = new File(userIconTmpDir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(uploadIconFile);
            // PNG is lossless, so the quality argument of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // On a write failure the reference is dropped, so submit skips the upload and adds the
            // member without an icon.
            uploadIconFile = null;
            showToast("头像保存失败");
        } catch (IOException e) {
            uploadIconFile = null;
            showToast("头像保存失败");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful gallery pick goes straight into a 300-pixel crop; cancelled results are
        // ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            startPhotoZoom(data.getData(), 300);
        } else if (requestCode == REQUEST_CODE_PHOTO_CUT && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                // The cropped image arrives as a Parcelable extra; a missing bundle or bitmap
                // leaves the current icon and pending file as they were.
                Bitmap bitmap = extras == null ? null : extras.<Bitmap>getParcelable("data");
                if (bitmap != null) {
                    ivUserIcon.setImageBitmap(bitmap);
                    saveBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the three tappable views to submitting, icon picking and the birthday dialog.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_user_icon:
                pickPhoto();
                break;
            case R.id.tv_baby_birthday:
                showDatePickerDialog();
                break;
        }
    }
}
