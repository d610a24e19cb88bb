/*
 * Base for the app's screens that tracks background load tasks and a single loading dialog.
 * Subclasses register a task object with registerLoadStatus, then report it through finishedLoad
 * or loadingFailed; when no task is pending the dialog is hidden and, if any task failed,
 * showDialog runs with the latest error code. onResume records the screen as current in
 * AppContent, and the back key clears failures and may finish the screen.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.service.DownloadService;
import com.ralnetro.gcymobileclass.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 
 * 对一般的activity进行链接，管理；主要是管理弹出的loading框
 * 
 */
public class BaseActivity extends Activity {
    protected HashSet<Object> arrTaskFailed_;
    private int iLatestErrorCode_;
    public static final int NETWORK_ERROR_DIALOG_ID = 12;
    private Dialog dialog = null;
    protected ArrayList<Object> loadStatus;
    protected boolean bRetryRequire_;
    public static String appId;
    public static final boolean DEV = false;

    protected boolean bAccessExterior_;

    private Intent downloadServiceIntent;

    /**
     * Built on first use and cached, so every later call on this activity returns the same Intent
     * for the download service.
     */
    public synchronized Intent getDownloadServiceIntent() {
        if (downloadServiceIntent == null) {
            downloadServiceIntent = new Intent(this, DownloadService.class);
        }
        return downloadServiceIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppContent) getApplication()).addActivity(BaseActivity.this);
        bRetryRequire_ = false;
        iLatestErrorCode_ = 0;
        loadStatus = new ArrayList<Object>();
    }

    @Override
    protected void onResume() {
        // 如果在结束所有界面的时候，还来到这里，说明app已经结束了。
        super.onResume();
        if (AppContent.getInstance().isExited()) {
            finish();
            return;
        }
        // Feeds the AppContent back stack; every resume of a subclass passes through here unless
        // the app is marked as exited.
        AppContent.getInstance().setCurrentActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("BaseActivity", "onPause");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An exit request is an intent whose flags are exactly FLAG_ACTIVITY_CLEAR_TOP; a missing
        // ExitNow extra defaults to true, so such an intent finishes the screen unless ExitNow is
        // explicitly false.
        if (null != intent) {
            // 如果有退出命令
            if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP && intent.getBooleanExtra("ExitNow", true)) {
                finish();
                return;
            }

            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                bRetryRequire_ = bundle.getBoolean("retryTask", false);
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog from the load callbacks ends here: the loading dialog is dismissed and,
        // because null is returned, no other dialog is created.
        hideLoading();
        return null;
    }

    /**
     * Creates and shows the dialog only when none exists; later calls return the same one without
     * showing it again, so overlapping loads share one dialog.
     */
    protected Dialog showLoading() {
        if (dialog == null) {
            dialog  = DialogUtil.getLoadingDialog(this);
            dialog.show();
            return dialog;
        }
        return dialog;
    }

    protected void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected void showErrowCode(int errowCode) {
        Toast.makeText(this, "" +errowCode, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only msg is displayed; the error code is not shown.
     */
    protected void showErrowCode(String msg, int errowCode) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }



    protected synchronized void registerLoadStatus(Object w) {
        // Registering the same object twice has no effect, so one finishedLoad or loadingFailed
        // call removes it from the pending list.
        if (!loadStatus.contains(w)) {
            loadStatus.add(w);
            Log.i("BaseActivity", w.toString());
            Log.i("BaseActivity", "reqsize:" + loadStatus.size());
        }
    }

    /**
     * Answers true only for objects in the failed set; tasks still pending in loadStatus are not
     * checked.
     */
    protected synchronized boolean isLoadingOrFailed(Object w) {
        if (arrTaskFailed_ != null && arrTaskFailed_.contains(w)) {
            return true;
        }
        return false;
    }

    /**
     * Example: a and b are registered, then a fails with code 5. Pending becomes [b] and failed
     * {a}, and nothing is shown yet. When b finishes the list empties, the dialog is hidden, and
     * since a is still in the failed set showDialog(5) runs.
     */
    protected synchronized void loadingFailed(Object w, int iErrorCode) {
        if (arrTaskFailed_ == null) {
            arrTaskFailed_ = new HashSet<Object>();
        }
        arrTaskFailed_.add(w);
        loadStatus.remove(w);
        iLatestErrorCode_ = iErrorCode;

        if (loadStatus.size() == 0) {
            hideLoading();
            showDialog(iLatestErrorCode_);
        }
    }

    protected void doCommonErrow(int iErrorCode) {
    }

    protected void doCommonErrow() {
    }

    protected synchronized void finishedLoad(Object w) {
        loadStatus.remove(w);
        // A task that failed earlier and now finishes is removed from the failed set, so its later
        // success stops the error from being reported.
        if (arrTaskFailed_ != null) {
            arrTaskFailed_.remove(w);
        }
        if (loadStatus.size() == 0) {
            hideLoading();
            // 只要有失败的就告诉界面，否则让他们去成功。
            if (arrTaskFailed_ != null && arrTaskFailed_.size() > 0) {
                showDialog(iLatestErrorCode_);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            resetRequireTask();
            hideLoading();
            
            // When the flag is set and AppContent holds no earlier activity, the screen finishes
            // itself and the key is consumed; otherwise the default back handling runs.
            if (bAccessExterior_){
                if (!AppContent.getInstance().hasBeforeActivity()) {
                    bAccessExterior_ = false;
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Run on the back key so failures from loads the user is leaving are not reported afterwards.
     */
    protected void resetRequireTask() {
        if (null != arrTaskFailed_) arrTaskFailed_.clear();
        bRetryRequire_ = false;
    }

    protected void retryRequire() {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
