/*
 * Shows a company details screen with a map. onCreate binds the title bar, three text views and
 * the map view, then starts an HTTP GET for the config. The parsed TConfig fills the text views
 * and places a titled marker on the map at the configured coordinate. The map view receives each
 * activity lifecycle call it needs from the matching override.
 */
package com.example.a2.me;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.a2.R;
import com.example.a2.model.TConfig;
import com.example.a2.request.CallBackUtil;
import com.example.a2.request.OkHttpUtil;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class MeAboutActivity extends Activity {
    /**
     * Set by the parse callback; it stays null if reading or parsing the body throws, and null
     * sends onResponse to the failure toast.
     */
    TConfig tConfig = null;
    MapView mapView = null;
    TextView tv_cp_name, tv_cp_phone, tv_cp_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_about);
        //初始化布局
        TitleBar mTitleBar = findViewById(R.id.mTitleBar);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                MeAboutActivity.this.finish();
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        tv_cp_name = findViewById(R.id.tv_cp_name);
        tv_cp_phone = findViewById(R.id.tv_cp_phone);
        tv_cp_address = findViewById(R.id.tv_cp_address);
        mapView = findViewById(R.id.map);
        // The map view must get onCreate with the saved state before getMap is used; onResume,
        // onPause and onDestroy below keep forwarding the lifecycle.
        mapView.onCreate(savedInstanceState);

        //加载数据
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public void initMap(double latitude, double longitude, String companyName) {
        AMap aMap = mapView.getMap();
        //设置放大比例
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        // 添加Marker，显示定位位置
        LatLng mLatLng = new LatLng(latitude, longitude);
        // Zoom is applied first; changeLatLng then only recenters, so the level-15 zoom is kept.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
        //设置默认显示窗口
        aMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .title(companyName)).showInfoWindow();
    }


    public void load() {
        String url = "https://config.example/api/api/common/config";
        OkHttpUtil.okHttpGet(url, new CallBackUtil<TConfig>() {
            @Override
            public TConfig onParseResponse(Call call, Response response) {
                try {
                    // 解析 json
                    String body = response.body().string();
                    Log.d("kkx", body);
                    JSONObject jsonObj = new JSONObject(body);
                    // Going through JSONObject first makes a non-object body throw here, leaving
                    // tConfig as it was.
                    tConfig = new Gson().fromJson(jsonObj.toString(), TConfig.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return tConfig;
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Shown for transport failures; a parse failure arrives in onResponse as null
                // instead.
                Toast.makeText(MeAboutActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(TConfig obj) {
                if (obj != null) {
                    // 坐标格式: 经度,纬度
                    String zb = obj.getZb();
                    // zb holds "longitude,latitude", e.g. "116.4,39.9" splits into longitude 116.4
                    // and latitude 39.9.
                    String[] split = zb.split(",");
                    // The indexes are swapped because initMap takes latitude first: split[1]
                    // becomes the latitude and split[0] the longitude.
                    initMap(Double.parseDouble(split[1]), Double.parseDouble(split[0]), obj.getCompanyName());

                    tv_cp_name.setText(obj.getCompanyName());
                    tv_cp_phone.setText(obj.getPhone());
                    // The ext1 field supplies the address line.
                    tv_cp_address.setText(obj.getExt1());
                } else {
                    Toast.makeText(MeAboutActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
