/*
 * Lists the adapter's bonded devices, then registers for ACTION_FOUND and starts discovery so that
 * found devices are appended as they arrive. add keeps devices and the ArrayAdapter's rows in
 * step, so a row position indexes the device list. Tapping a row stops discovery and returns that
 * device. onDestroy stops discovery and unregisters the receiver.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.utils.Hint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Bluetooth devices the adapter knows (bonded) and finds (discovery); the picked one is
 * answered with RESULT_OK in BluetoothDevice.EXTRA_DEVICE.
 */
public class BleSearchActivity extends BaseActivity {
    /**
     * Parallel to adapter: entry i is the device shown in row i, and add is the only place that
     * appends to both.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Registered only for ACTION_FOUND, so each broadcast carries one found device in
     * EXTRA_DEVICE.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            add((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_ble_search);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No Bluetooth hardware: show a toast, then finish without a result, so the caller gets
        // RESULT_CANCELED; the receiver was never registered here.
        if (bluetoothAdapter == null) {
            Hint.Short(this, "本机不支持蓝牙");
            finish();
            return;
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.fcm_ble_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery is stopped first so it does not go on scanning after the list is gone.
                bluetoothAdapter.cancelDiscovery();
                Intent intent = new Intent();
                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, devices.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.fcm_ble_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Bonded devices are added before discovery starts, so they lead the list; if discovery
        // finds one of them again, add skips it.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            add(device);
        }
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    private void add(BluetoothDevice device) {
        // BluetoothDevice.equals compares addresses, so a device reported in several broadcasts
        // appears only once.
        if (device == null || devices.contains(device)) {
            return;
        }
        devices.add(device);
        String name = device.getName();
        // A device without a name shows an empty first line above its address.
        adapter.add((name == null ? "" : name) + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same null test as in onCreate: only when the adapter exists were the receiver registered
        // and discovery started.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            unregisterReceiver(receiver);
        }
    }
}
