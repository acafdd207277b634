/*
 * Shows a settings-style list of four entries (about, album management, feedback and help) and
 * acts on a tap by its position. The entry labels come from the resouse array, whose order matches
 * the cases in onItemClick. Each tap also sets the screen title to the chosen entry. The about and
 * help entries build their text in a StringBuffer and pass it to showDailog; album management
 * opens the album screen, and feedback opens a feedback dialog.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.FeedBackDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditMoreActivity extends RootActivity implements
        AdapterView.OnItemClickListener {
    private ListView listView;

    /**
     * The index of each string here is the list position handled in onItemClick, so adding or
     * reordering entries means updating the switch cases to match.
     */
    private int[] resouse = new int[] {
             R.string.About, R.string.manager_album,
             R.string.FeedBack,R.string.Help };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editmore);
        setTitleText(getResources().getString(R.string.About));
        setReloadButtonVisible(false);
        setBackButtonVisible(true);
        listView = (ListView) findViewById(R.id.moreListView);
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < resouse.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", getResources().getString(resouse[i]));
            data.add(item);
        }
        // Each row maps the "name" key of its map to the single text view in the item layout.
        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.editmore_item, new String[] { "name", },
                new int[] { R.id.resouse_item, });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Filled only by the about and help cases and passed to showDailog.
        StringBuffer sb = new StringBuffer();
        switch (position) {
        case 0: {// 关于我们
            setTitleText(getResources().getString(R.string.About));

            String versionName = "";
            // The version shown is the installed package's versionName; if the package can't be
            // found, "1.0" is used.
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                CommonUtils.writeLog(e);
                Log.d("Zenvatra", e.getMessage());
                versionName = "1.0";
            }
            sb.append(getResources().getString(R.string.Version));
            sb.append(versionName);
            sb.append("\n\nCopyright Example Studio\nAll rights reserved");
            showDailog(sb);
            break;
        }
        case 1: {// 相册管理
            setTitleText(getResources().getString(R.string.manager_album));
            Intent photoview = new Intent();
            photoview.setClass(EditMoreActivity.this, MyProfileViewAlbumActivity.class);
            EditMoreActivity.this.startActivity(photoview);

            break;
        }
        case 2: {// 意见反馈
            setTitleText(getResources().getString(R.string.FeedBack));
            TelephonyManager telephonemanage = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // The feedback dialog gets the phone's device id, or a fixed fallback string when the
            // telephony service returns null.
            FeedBackDialog feedBackDialog = new FeedBackDialog(this,
                    telephonemanage.getDeviceId() != null ? telephonemanage
                            .getDeviceId() : "123456789");
            feedBackDialog.show();
            break;
        }
        case 3: {// 帮助信息
            setTitleText(getResources().getString(R.string.Help));
            sb.append("	拍拖是基于智能手机上分享照片的网络互动社交平台。它集实时拍照、网络分享、");
            showDailog(sb);
            break;
        }
        }
    }

    /**
     * Shows the text in a plain alert with one button that only closes the dialog.
     */
    private void showDailog(StringBuffer sb) {
        new AlertDialog.Builder(EditMoreActivity.this)
                .setMessage(sb.toString())
                .setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }
}
