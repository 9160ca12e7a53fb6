/*
 * Connects Android NFC foreground dispatch to an ID-card reading library. The constructor prepares
 * a PendingIntent and an NfcB tech filter, then checks whether the device is authorized, and only
 * in that case builds the ReadAPI. The ReadAPI's listener forwards start and success events to the
 * OnReadCardCb and shows error messages itself. The host Activity must forward onResume, onPause
 * and onNewIntent, so that dispatch is active while it is visible and each discovered tag intent
 * reaches api1.read. The constructor and register() share authorization state through
 * isAuthorization and the "isAuthorization" preference.
 */
package com.ralrarix.android.base.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.util.Log;

import com.cw.netnfcreadidcardlib.Bean.IdCardInfo;
import com.cw.netnfcreadidcardlib.Interface.ReadListener;
import com.cw.netnfcreadidcardlib.Interface.RegisterListener;
import com.cw.netnfcreadidcardlib.NFC.NFCConn;
import com.cw.netnfcreadidcardlib.ReadAPI;
import com.cw.netnfcreadidcardlib.RegisterAPI;
import com.ralrarix.android.base.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import java.io.File;

public class KMSNfcHelper implements NFCHelper {

    /**
     * Receives the start and success events from the read listener. It is set through
     * setOnAsyncTaskCb and may still be null when a read starts, which is why each use is
     * null-checked.
     */
    OnReadCardCb cardCb;
    /**
     * Serves both as a Context and, in onResume and onPause, as an Activity through a cast. The
     * PendingIntent also targets this object's own class.
     */
    final Context context;

    /**
     * getDefaultAdapter returns null on a device without NFC hardware. onResume and onPause use
     * this adapter directly, so they need an NFC-capable device.
     */
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    /**
     * This field and mTechLists are passed unchanged to enableForegroundDispatch in onResume.
     */
    private IntentFilter[] mIntentFilters;
    private String[][] mTechLists;
    /**
     * Created only by register(), and only when the device is not yet authorized.
     */
    private RegisterAPI api;

    /**
     * The app's private data directory, handed to ReadAPI. It stays null if the package lookup
     * throws.
     */
    private String m_RootPath; // 应用数据目录
    /**
     * Starts false and is only ever set to true, by the marker file, the preference or a
     * registration result. It decides whether the constructor builds ReadAPI and whether
     * register() contacts RegisterAPI.
     */
    boolean  isAuthorization;
    /**
     * Stays null unless the constructor finds the device authorized; onNewIntent checks it before
     * reading.
     */
    public ReadAPI api1;

    /**
     * The dispatch objects are built before the authorization check, so onResume and onPause work
     * even when the constructor returns early without a reader.
     */
    public KMSNfcHelper(Context context) {
        this.context = context;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        // Relaunches this same Activity class with FLAG_ACTIVITY_SINGLE_TOP. When that Activity is
        // already on top, a discovered tag arrives at its onNewIntent instead of creating a new
        // instance.
        mPendingIntent = PendingIntent.getActivity(
                this.context, 0, new Intent(this.context, this.context.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Only ACTION_TECH_DISCOVERED intents are dispatched here. With the single tech list {
        // NfcB }, a tag must support NfcB to match.
        IntentFilter mFilterTech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mIntentFilters = new IntentFilter[] {
                mFilterTech
        };
        mTechLists = new String[][] {
                new String[]{NfcB.class.getName()}
        };

        // Looks up the app's own package to read its data directory for the reading library. A
        // NameNotFoundException is only printed, leaving m_RootPath null.
        PackageManager packageManager = this.context.getPackageManager();
        try {
            PackageInfo packgeInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            m_RootPath = packgeInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A marker path under BaseActivity.getSDPath() grants authorization on its own. The
        // preference checked next is a second, independent source.
        if (fileIsExists(BaseActivity.getSDPath()+"/corewise")){
            isAuthorization = true;
        }
        // 获取存储类文件
        SharedPreferencesUtil shared = SharedPreferencesUtil.getInstance(context);
        // The same preference key that register() writes when registration succeeds or the device
        // already exists.
        if (shared.getBooleanValue("isAuthorization",false)) {
            isAuthorization = true;
        }

        // Without authorization no ReadAPI is built and api1 stays null, so onNewIntent only logs
        // tag intents. Because api1 is assigned nowhere else, reading needs a new helper
        // constructed after register() has stored authorization.
        if (!isAuthorization){
            return;
        }

        //网络连接类读卡API
        NFCConn conn = new NFCConn();
        // Builds the reader from two raw resources, the data directory and the listener below,
        // with the NFCConn instance passed as the final argument.
        api1 = new ReadAPI(context,
                R.raw.base,
                R.raw.license,
                m_RootPath,
                new ReadListener(){
                    //API开始准备读卡回调
                    @Override
                    public void start() {

                        // start is forwarded as onPreExecute so the caller can react before the
                        // read completes. Nothing happens if no callback has been set yet.
                        if (cardCb != null) {
                            cardCb.onPreExecute();
                        }
                    }

                    //读卡成功回调
                    @Override
                    public  void  readSuccess(IdCardInfo result){

                        // The parsed IdCardInfo goes to the callback unchanged; nothing is kept in
                        // this helper.
                        if (cardCb != null) {
                            cardCb.readSuccess(result);
                        }
                    }

                    //API读卡失败回调
                    @Override
                    public  void  exception(String errorInfo){
                        // Failures reported as text do not reach cardCb; they are shown through
                        // Hint.Short with the application context.
                        Hint.Short(context.getApplicationContext(), errorInfo);
                    }

                    @Override
                    public void error(int errorCode) {

                        // Each listed code maps to a fixed message shown through Hint.Short. For
                        // example, errorCode -7 shows the RF-connection message. Any unlisted
                        // code, such as -1 or 124, falls to default and shows nothing. cardCb is
                        // never told about a failure.
                        switch (errorCode){

                            case 0:
                                Hint.Short(context.getApplicationContext(), "没有加密模块");
                                break;
                            case -8:
                                Hint.Short(context.getApplicationContext(), "获取uid失败");
                                break;
                            case -9:
                                Hint.Short(context.getApplicationContext(), "解析身份证失败");
                                break;

                            case -7:
                                Hint.Short(context.getApplicationContext(), "射频连接失败");
                                break;

                            case -6:
                                Hint.Short(context.getApplicationContext(), "射频交互失败");
                                break;

                            case -5:
                                Hint.Short(context.getApplicationContext(), "和业务服务器交互出错");
                                break;

                            case -4:
                                Hint.Short(context.getApplicationContext(), "非法设备");
                                break;

                            case  -3:
                                Hint.Short(context.getApplicationContext(),"授权过期");
                                break;
                            case 99:
                                Hint.Short(context.getApplicationContext(),"未知错误");
                                break;
                            case  100:
                                Hint.Short(context.getApplicationContext(),"读取设备的imei失败");
                                break;
                            case 101:
                                Hint.Short(context.getApplicationContext(),"读取设备mac失败");
                                break;
                            case 102:
                                Hint.Short(context.getApplicationContext(),"请求后台接口失败");
                                break;
                            case 103:
                                Hint.Short(context.getApplicationContext(),"后台返回数据非json格式");
                                break;
                            case 104:
                                Hint.Short(context.getApplicationContext(),"后台返回数据缺少字段");
                                break;
                            case 105:
                                Hint.Short(context.getApplicationContext(),"后台返回数据code为sys-err");
                                break;
                            case 106:
                                Hint.Short(context.getApplicationContext(),"后台返回数据code为code-err1");
                                break;
                            case 107:
                                Hint.Short(context.getApplicationContext(),"后台返回数据code为code-err2");
                                break;
                            case 108:
                                Hint.Short(context.getApplicationContext(),"后台返回数据code为param-err");
                                break;
                            case 109:
                                Hint.Short(context.getApplicationContext(),"后台返回数据code为device-err");
                                break;
                            case 110:
                                Hint.Short(context.getApplicationContext(),"后台返回数据code为device-exists");
                                break;
                            case 111:
                                Hint.Short(context.getApplicationContext(),"交互成功后license文件中的count字段加1时保存文件错误");
                                break;
                            case 112:
                                Hint.Short(context.getApplicationContext(),"保存的license文件中的imei和mac和读取的本机imei，mac不一致");
                                break;
                            case 113:
                                Hint.Short(context.getApplicationContext(),"找不到getKey方法，或getKey方法返回null");
                                break;
                            case 114:
                                Hint.Short(context.getApplicationContext(),"与业务服务器连接失败");
                                break;
                            case 115:
                                Hint.Short(context.getApplicationContext(),"向业务服务器发送数据失败");
                                break;
                            case 116:
                                Hint.Short(context.getApplicationContext(),"接收业务服务器数据时超时1s未收到数据");
                                break;
                            case 117:
                                Hint.Short(context.getApplicationContext(),"接收业务服务器数据时断开连接");
                                break;
                            case 118:
                                Hint.Short(context.getApplicationContext(),"向业务服务器注册失败");
                                break;
                            case 119:
                                Hint.Short(context.getApplicationContext(),"找不到IDContent方法");
                                break;
                            case 120:
                                Hint.Short(context.getApplicationContext(),"找不到readSuccess方法");
                                break;
                            case 121:
                                Hint.Short(context.getApplicationContext(),"获取指纹数据回调错误");
                                break;
                            case 122:
                                Hint.Short(context.getApplicationContext(),"读取缓存超时错误");
                                break;
                            // Codes 121, 122 and 123 are handled only in this listener; the
                            // register() listener has no case for them.
                            case  123:
                                Hint.Short(context.getApplicationContext(),"没有授权文件");
                                break;
                            default:
                                break;
                        }

                    }

                }, //ReadListener接口：结果回调
                conn
        );
    }

    /**
     * onStart, onStop and onDestroy do nothing; only onResume, onPause and onNewIntent act on NFC.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Android requires enableForegroundDispatch to be called while the Activity is resumed.
        // The cast requires context to be an Activity, otherwise it throws ClassCastException.
        mNfcAdapter.enableForegroundDispatch(
                (Activity) this.context, mPendingIntent, mIntentFilters, mTechLists);
    }

    @Override
    public void onPause() {
        // Pairs with onResume: dispatch is disabled before the Activity leaves the foreground, so
        // every resume and pause match one to one.
        mNfcAdapter.disableForegroundDispatch((Activity) this.context);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Any other action, including a null one, is ignored; calling equals on the constant side
        // keeps a null action from throwing.
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            // The raw intent is handed to the library, which reports back through the listener
            // callbacks instead of returning a result.
            if (api1 != null)api1.read(intent);
            else Log.d("CoreWise","api1 未初始化");
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setOnAsyncTaskCb(OnReadCardCb caller) {
        // Replaces any earlier callback. Passing null silences start and success events from then
        // on.
        cardCb = caller;

    }



    /**
     * Rechecks the same two sources as the constructor. A device already marked authorized
     * therefore never calls RegisterAPI, and isAuthorization is simply set true.
     */
    public void register()
    {

        if (fileIsExists(BaseActivity.getSDPath()+"/corewise")){
            isAuthorization = true;
        }
        // 获取存储类文件
        SharedPreferencesUtil shared = SharedPreferencesUtil.getInstance(context);
        if (shared.getBooleanValue("isAuthorization",false)) {
            isAuthorization = true;
        }

        if (!isAuthorization){

            // Both outcomes that store authorization write the preference, so a helper constructed
            // later finds it and builds its ReadAPI. This instance's api1 is not created here.
            api = new RegisterAPI(new RegisterListener(){
                @Override
                public void registerSuccess(){
                    // 更新本地授权状态
                    SharedPreferencesUtil shared = SharedPreferencesUtil.getInstance(context);
                    shared.setBooleanValue("isAuthorization", true);
                    isAuthorization=true;
                }

                @Override
                public void error(int errorCode){


                    // Uses the same message table as the read listener, except that code 110 is
                    // handled as a successful registration.
                    switch (errorCode){
                        case -9:
                            Hint.Short(context.getApplicationContext(), "解析身份证失败");
                            break;
                        case -8:
                            Hint.Short(context.getApplicationContext(), "获取uid失败");
                            break;
                        case -7:
                            Hint.Short(context.getApplicationContext(), "射频连接失败");
                            break;
                        case -6:
                            Hint.Short(context.getApplicationContext(), "射频交互失败");
                            break;
                        case -5:
                            Hint.Short(context.getApplicationContext(), "和业务服务器交互出错");
                            break;
                        case -4:
                            Hint.Short(context.getApplicationContext(), "非法设备");
                            break;
                        case  -3:
                            Hint.Short(context.getApplicationContext(),"授权过期");
                            break;
                         case  0:
                             Hint.Short(context.getApplicationContext(),"没有加密模块");
                             break;
                        case 99:
                            Hint.Short(context.getApplicationContext(),"未知错误");
                            break;
                        case  100:
                            Hint.Short(context.getApplicationContext(),"读取设备的imei失败");
                            break;
                        case 101:
                            Hint.Short(context.getApplicationContext(),"读取设备mac失败");
                            break;
                        case 102:
                            Hint.Short(context.getApplicationContext(),"请求后台接口失败");
                            break;
                        case 103:
                            Hint.Short(context.getApplicationContext(),"后台返回数据非json格式");
                            break;
                        case 104:
                            Hint.Short(context.getApplicationContext(),"后台返回数据缺少字段");
                            break;
                        case 105:
                            Hint.Short(context.getApplicationContext(),"后台返回数据code为sys-err");
                            break;
                        case 106:
                            Hint.Short(context.getApplicationContext(),"后台返回数据code为code-err1");
                            break;
                        case 107:
                            Hint.Short(context.getApplicationContext(),"后台返回数据code为code-err2");
                            break;
                        case 108:
                            Hint.Short(context.getApplicationContext(),"后台返回数据code为param-err");
                            break;
                        case 109:
                            Hint.Short(context.getApplicationContext(),"后台返回数据code为device-err");
                            break;
                        case 110:
                            //设备已注册，保存授权状态
                            SharedPreferencesUtil shared = SharedPreferencesUtil.getInstance(context);
                            shared.setBooleanValue("isAuthorization", true);
                            isAuthorization=true;
                            Hint.Short(context.getApplicationContext(),"后台返回数据code为device-exists");

                            break;
                        case 111:
                            Hint.Short(context.getApplicationContext(),"交互成功后license文件中的count字段加1时保存文件错误");
                            break;
                        case 112:
                            Hint.Short(context.getApplicationContext(),"保存的license文件中的imei和mac和读取的本机imei，mac不一致");
                            break;
                        case 113:
                            Hint.Short(context.getApplicationContext(),"找不到getKey方法，或getKey方法返回null");
                            break;
                        case 114:
                            Hint.Short(context.getApplicationContext(),"与业务服务器连接失败");
                            break;
                        case 115:
                            Hint.Short(context.getApplicationContext(),"向业务服务器发送数据失败");
                            break;
                        case 116:
                            Hint.Short(context.getApplicationContext(),"接收业务服务器数据时超时1s未收到数据");
                            break;
                        case 117:
                            Hint.Short(context.getApplicationContext(),"接收业务服务器数据时断开连接");
                            break;
                        case 118:
                            Hint.Short(context.getApplicationContext(),"向业务服务器注册失败");
                            break;
                        case 119:
                            Hint.Short(context.getApplicationContext(),"找不到IDContent方法");
                            break;
                        case 120:
                            Hint.Short(context.getApplicationContext(),"找不到readSuccess方法");
                            break;
                        default:
                            break;
                    }
                }

            });
            // 请将此处授权号改成申请的授权号
            api.registerDevice(context.getApplicationContext(), "YOUR_LICENSE_KEY");
        }else{
            // Reached only when one of the checks above has already set the flag, so this
            // assignment keeps it true.
            isAuthorization = true;
        }
    }
    /**
     * Returns true when the path exists, whether file or directory. It returns false when the path
     * does not exist, or when creating the File or calling exists throws, for example a
     * SecurityException or a NullPointerException for a null path.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
}
