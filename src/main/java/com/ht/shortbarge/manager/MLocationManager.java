/*
 * Tracks the device position with the AMap location client and reports it to the server as geox
 * (longitude) and geoy (latitude), together with the user's login params. Constructing the
 * manager, normally through getInstance, starts a daemon timer that posts a message to a Handler
 * every five minutes, and handleMessage sends the most recent fix kept in curLoaction. init must
 * be called with a Context to start locating; the first good fix is sent at once, and later ones
 * only replace curLoaction. It also reads SIM state and the serving cell's MCC, MNC, LAC and CID.
 */
package com.ht.shortbarge.manager;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.LocationUtils;
import com.ht.shortbarge.common.util.NetWorkService;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MLocationManager implements AMapLocationListener {
    private static  MLocationManager instance;
    private  LocationUtils.ILocationListener listener;
    private AMapLocationClient mlocationClient;
    private AMapLocation curLoaction;
    private AMapLocationClientOption mLocationOption = null;
    private Timer timer;
    TimerTask task;
    /**
     * Lazily creates one shared instance; the constructor is public, so other instances, each with
     * its own timer, can also be made.
     */
    public static  MLocationManager getInstance(){
        if(instance ==null){
            instance =new MLocationManager();
        }
        return instance;
    }

    public MLocationManager(){
        // The task runs on the timer's thread, so it only posts message 1 and leaves the upload to
        // the handler's thread.
        task=new TimerTask() {
            @Override
            public void run()  {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A daemon timer does not keep the process alive; the first tick comes 1000 ms after
        // construction.
        timer =new Timer(true);
        // 每5分钟上报一次当前位置
        timer.schedule(task, 1000, 1000 * 60 * 5);

    }

    /**
     * This field is assigned before the constructor body runs, so the timer task always finds it
     * set; the no-argument Handler binds to the Looper of the thread that creates the instance,
     * and that is where the periodic upload runs.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // curLoaction is an AMapLocation, so this picks the AMapLocation overload;
                    // until a fix arrives it is null and nothing is sent.
                    sendLoaction(curLoaction);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Requests high-accuracy fixes every 2000 ms and routes each one to onLocationChanged;
     * onDestroy stops this client, so init must have run before it.
     */
    public void init(Context context){
        mlocationClient = new AMapLocationClient(context);

        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();

    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Fixes with a nonzero error code are dropped, and the previous curLoaction is kept.
            if (aMapLocation.getErrorCode() == 0) {
                // Only the first good fix is uploaded right away; later ones wait for the timer
                // tick.
                if(curLoaction ==null){
                    sendLoaction(aMapLocation);
                }
                curLoaction = aMapLocation;
            }
        }
    }

    public void onDestroy(){
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    public void unRegisterListener(Context context){
        LocationUtils.unRegisterListener(context);
    }

    /**
     * Builds the request from the login params plus longitude as geox and latitude as geoy, and
     * sends it with work().
     */
    public void sendLoaction(Location location){
        if(location!=null){
            Map<String,String> params=new HashMap<String,String>();
            UserManager uManager=UserManager.instance(null);
            uManager.setLoginParams(params);
            params.put("geox",""+location.getLongitude());
            params.put("geoy",""+location.getLatitude());
            NetWorkService work=new NetWorkService(uManager.getContext(), Config.sendLocation,params,null);
            work.work();
        }

    }

    public void sendLoaction(AMapLocation location){
        if(location!=null){
            Map<String,String> params=new HashMap<String,String>();
            UserManager uManager=UserManager.instance(null);
            uManager.setLoginParams(params);
            params.put("geox",""+location.getLongitude());
            params.put("geoy",""+location.getLatitude());
            NetWorkService work=new NetWorkService(uManager.getContext(), Config.sendLocation,params,null);
            work.work();
        }

    }

    /**
     * Sends the stored fix rather than a passed one, and uses post() instead of work();
     * NeedSendLoactionMananger calls this form.
     */
    public void sendLoaction(){
        Location location =curLoaction;
        if(location!=null){
            Map<String,String> params=new HashMap<String,String>();
            UserManager uManager=UserManager.instance(null);
            uManager.setLoginParams(params);
            params.put("geox",""+location.getLongitude());
            params.put("geoy",""+location.getLatitude());
            NetWorkService work=new NetWorkService(uManager.getContext(), Config.sendLocation,params,null);
            work.post();
        }

    }

    /**
     * Asks LocationUtils for a fix with low power, altitude, coarse bearing and fine accuracy, and
     * falls back to curLoaction when that returns null; the result can still be null.
     */
    private Location getBestLocation(Context context){
        Criteria c = new Criteria();
        c.setPowerRequirement(Criteria.POWER_LOW);
        c.setAltitudeRequired(true);
        c.setBearingAccuracy(Criteria.ACCURACY_COARSE);
        c.setAccuracy(Criteria.ACCURACY_FINE);
        Location location = LocationUtils.getBestLocation(context, c);
        if(location==null&& curLoaction !=null){
            location = curLoaction;
        }
        return location;
    }


    /**
     * Returns null and shows a toast when there is no SIM, and returns null while no network
     * operator is known. The operator string is split after 3 characters, e.g. "12345" gives
     * mcc 123 and mnc 45.
     */
    public StationInfo getCellInfo(Context mContext){
        StationInfo stationInfo=new StationInfo();
        // 读取SIM状态
        TelephonyManager telephonyManager=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (!hasSimCard(telephonyManager)) {
            Toast.makeText(mContext, "请安装sim卡", Toast.LENGTH_LONG).show();
            return null;
        }
        String strOperator =telephonyManager.getNetworkOperator();
        if (strOperator.length() < 3) {
            return null;
        }
        // 通过getNetworkOperator()获得的信息中，前3个字符为MCC，第4个字符开始为MNC。
        int mcc =Integer.parseInt(strOperator.substring(0, 3));
        int mnc =Integer.parseInt(strOperator.substring(3));
        int cid = 0;
        int lac = 0;
        // MNC为11、3、5时按CDMA方式获取LAC、CID，其余按GSM方式获取
        if (mnc == 11 || mnc == 3 || mnc == 5){
            CdmaCellLocation  cdmaCellLocation = (CdmaCellLocation)telephonyManager.getCellLocation();
            cid =cdmaCellLocation.getBaseStationId();
            lac =cdmaCellLocation.getNetworkId();
            mnc=cdmaCellLocation.getSystemId();
        }else{
            GsmCellLocation gsmCellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
            cid =gsmCellLocation.getCid();
            lac =gsmCellLocation.getLac();
        }
        stationInfo.setMCC(mcc);
        stationInfo.setMNC(mnc);
        stationInfo.setLAC(lac);
        stationInfo.setCID(cid);
        return stationInfo;
    }

    /**
     * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no card; every other state, such as
     * locked or ready, returns true.
     */
    public boolean hasSimCard(TelephonyManager telMgr) {
        int simState =telMgr.getSimState();
        boolean result =true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result =false;// 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result =false;
                break;
        }
        return result;
    }
}
