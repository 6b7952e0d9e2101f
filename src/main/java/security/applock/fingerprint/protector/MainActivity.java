package security.applock.fingerprint.protector;

import a.a.a.a.a.ad.MyLockScreenAdUtils;
import a.a.a.a.a.bgi.BGIUtils;
import a.a.a.a.a.services.LockScreenService;
import a.a.a.a.a.umeng.MyUmengOnlineUtils;
import a.a.a.a.a.umeng.MyUmengUtils;
import a.a.a.a.a.utils.log.MyLogUtils;
import a.a.a.wtf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.umeng.analytics.MobclickAgent;

import ru.cyroza.notepad.R;

/**
 * Entry screen. It starts LockScreenService, initialises analytics and remote config, and pairs
 * app indexing with the start and stop lifecycle.
 */
public class MainActivity extends Activity {

    static {
        // Runs once when the class loads, before any instance exists. A missing library throws
        // UnsatisfiedLinkError and the class never initialises.
        System.loadLibrary("wtf");

        //for test ad
        AdSettings.addTestDevice("09a9688addbbb2617273e4b6100c6782");
        AdSettings.addTestDevice("16baea789e420983474ace99dd79a637");
        AdSettings.addTestDevice("f971a25dd5ee4b0355cb4df53e7de086");
        AdSettings.addTestDevice("d35cf0c8556b550155fe4ab2d3ecbfc5");
        AdSettings.addTestDevice("1324e064c1b93921878e350dd32adbbe");
        AdSettings.addTestDevice("ee76778dcb1daf53048cf75e42c6e792");
        AdSettings.addTestDevice("41817011009e2f21321c20e0dad0880c");
        AdSettings.addTestDevice("df7dd620199c14e375ce1009a61def9d");
        AdSettings.addTestDevice("09a9688addbbb2617273e4b6100c6782");
    }

    private GoogleApiClient client;

    private TextView tx_wtf_pkgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add);
        tx_wtf_pkgName = (TextView) findViewById(R.id.tx_wtf_pkgName);
        findViewById(R.id.btn_show_ad).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_wtf).setVisibility(View.VISIBLE);

        // The SDKs get the application context, so they hold no reference to this Activity after
        // it is destroyed.
        MyUmengUtils.initUmeng(getApplicationContext());
        Intent intent = new Intent(this, LockScreenService.class);
        startService(intent);

        BGIUtils.init(getApplicationContext());
        MyUmengOnlineUtils.init(getApplicationContext());

        // Built here but connected only in onStart and disconnected in onStop, so the connection
        // lives only while the screen is visible.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    public void onShowAdClicked(View v) {
        FrameLayout topAdContainer = (FrameLayout) findViewById(com.threatencompanymad.fat.R.id.fl_lockscreen_top_root_view);
        MyLockScreenAdUtils.showLockScreenAdAtView(this, topAdContainer);
    }

    public void onWtfBtn(View v) {
        if (wtf.iswtfok(getApplicationContext())) {
            tx_wtf_pkgName.setText("true");
        } else {
            tx_wtf_pkgName.setText("false");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static void log(String funName, String message) {
        MyLogUtils.log("MainActivity", funName, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each activate and onResume call is mirrored in onPause; dropping one side leaves
        // sessions unbalanced.
        AppEventsLogger.activateApp(this);

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);

        MobclickAgent.onPause(this);
    }

    /**
     * Builds a new Action on every call; start and end receive equal but separate objects.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this auto-generated URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // End comes before disconnect because it is issued through the still-connected client.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
