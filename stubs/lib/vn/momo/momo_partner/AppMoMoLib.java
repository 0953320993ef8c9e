// Stand-in for the MoMo partner SDK (a payment SDK; not served here). Billing answers unpaid: a
// request opens no wallet and takes no money; it hands the activity, through its onActivityResult,
// a RESULT_OK answer with REQUEST_CODE_MOMO whose "status" is 1 (failed) and a message saying so.
package vn.momo.momo_partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public final class AppMoMoLib {
    private static final String TAG = "AppMoMoLib";
    /** Result status as the wallet reports it: 0 token issued, 1 failed, 2 no information. */
    private static final int STATUS_FAILED = 1;

    private static AppMoMoLib instance;

    public int REQUEST_CODE_MOMO = 1000;

    private ENVIRONMENT environment = ENVIRONMENT.DEVELOPMENT;
    private ACTION action = ACTION.PAYMENT;
    private ACTION_TYPE actionType = ACTION_TYPE.GET_TOKEN;

    public enum ENVIRONMENT { DEVELOPMENT, PRODUCTION }

    public enum ACTION { PAYMENT }

    public enum ACTION_TYPE { GET_TOKEN }

    private AppMoMoLib() {
    }

    public static synchronized AppMoMoLib getInstance() {
        if (instance == null) {
            instance = new AppMoMoLib();
        }
        return instance;
    }

    public void setEnverionment(ENVIRONMENT environment) {
        this.environment = environment;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public void setActionType(ACTION_TYPE actionType) {
        this.actionType = actionType;
    }

    /** Answers the request as not paid; the answer arrives on the main thread after this returns. */
    public void requestMoMoCallBack(final Activity activity, Map<String, String> params) {
        Log.i(TAG, action + "/" + actionType + " (" + environment + ") for " + params.get("amount")
                + " not made: no MoMo wallet here");
        final Intent data = new Intent();
        data.putExtra("status", STATUS_FAILED);
        data.putExtra("message", "MoMo payment is not available: nothing was paid");
        data.putExtra("data", "");
        final int requestCode = REQUEST_CODE_MOMO;
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(activity, requestCode, data));
    }

    private static void deliverResult(Activity activity, int requestCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod(
                    "onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "could not deliver the MoMo result", e);
        }
    }
}
