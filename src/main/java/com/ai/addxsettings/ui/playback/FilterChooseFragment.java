/*
 * Builds the camera filter as a list of check boxes. On the first view creation it puts the camera
 * from the activity's intent into both the device list and the selection. Each box's checked state
 * reads the selection and edits it. The lists are fields, so a rebuilt view shows the earlier
 * choices, and getSelectedDevices reads them.
 */
package com.ai.addxsettings.ui.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ai.addx.model.DeviceBean;
import com.ai.addxsettings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter drawer of the playback page: the cameras whose recordings are shown, each with a
 * check box; the page's own camera is chosen at first.
 */
public class FilterChooseFragment extends Fragment {
    private final List<DeviceBean> devices = new ArrayList<>();
    private final List<DeviceBean> selected = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.fragment_filter_choose, container, false);
        DeviceBean device = getActivity() == null ? null : (DeviceBean) getActivity().getIntent().getSerializableExtra("DEVICE_BEAN");
        // The isEmpty guard seeds the lists once; without it a second onCreateView on the same
        // fragment would add the camera again.
        if (device != null && devices.isEmpty()) {
            devices.add(device);
            selected.add(device);
        }
        for (DeviceBean d : devices) {
            CheckBox box = new CheckBox(inflater.getContext());
            box.setText(d.getDeviceName());
            // The state comes from selected, so a rebuilt view keeps the boxes unchecked earlier.
            box.setChecked(selected.contains(d));
            box.setOnCheckedChangeListener((button, checked) -> {
                // The contains check keeps a device from entering the selection twice.
                if (checked && !selected.contains(d)) {
                    selected.add(d);
                } else if (!checked) {
                    selected.remove(d);
                }
            });
            list.addView(box);
        }
        return list;
    }

    /** The cameras chosen now. */
    public List<DeviceBean> getSelectedDevices() {
        // A copy, so a caller cannot change the selection the boxes edit.
        return new ArrayList<>(selected);
    }
}
