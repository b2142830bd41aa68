/*
 * Lists a device result's devices, newest login first, with a title row after the first device
 * once there are two or more. setResult sorts the devices by parsed login time. getItemCount,
 * getItemViewType and onBindViewHolder map rows onto that sorted list: row 0 is the top device,
 * row 1 is the title, and later rows are the remaining devices shifted by one. The delete icon
 * records the serial number and asks LoginManager2 for a confirmation dialog. removeDevice then
 * drops the matching row.
 */
package com.zenbevo.oinkey.design.pages.views.devicepage;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.serializables.DeviceData;
import com.zenbevo.oinkey.core.serializables.DeviceResult;

import app.login.ResourceUtils;
import app.login2.LoginManager2;
import app.ui.span.ThrottledClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DeviceResult result;
    /**
     * The two colour resources given to buildColoredText together with the two label parts.
     */
    private int[] colors = new int[]{R.color.ContentText, R.color.ContentTitle};
    /**
     * The serial number of the device last chosen for deletion, written by the delete listener.
     */
    private String serialNumber;

    /**
     * One device gives one row with no title; n ≥ 2 devices give n + 1 rows. For example, 3
     * devices give 4 rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (result != null && result.arrDeviceData != null) {
            count = result.arrDeviceData.size();
            if (count > 1) {
                count += 1;
            }
        }

        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceItemHolder) {
            // Row 1 is the title, so rows above it shift back by one: with 3 devices, rows 2 and 3
            // map to indexes 1 and 2, and row 0 maps to index 0.
            int pos = position > 1 ? position - 1 : position;
            DeviceData data = result.arrDeviceData.get(pos);
            ((DeviceItemHolder) holder).bind(data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the title row; it has no data and is never bound.
        if (viewType == 1) {
            return new DeviceTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_title, parent, false));
        }

        // Type 0 (row 0) uses the top layout; type 2 uses the other layout.
        return new DeviceItemHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.item_device_top : R.layout.item_device_other, parent, false));
    }

    /**
     * Sorts the given list in place; the adapter is not notified here.
     */
    public void setResult(DeviceResult result) {
        this.result = result;

        if (result != null && result.arrDeviceData != null) {
            sortByLoginTime(result.arrDeviceData);
        }
    }

    public void removeDevice(String serialNumber) {
        for (Iterator<DeviceData> iterator = result.arrDeviceData.iterator(); iterator.hasNext(); ) {
            DeviceData device = iterator.next();
            if (device.serialNumber.equals(serialNumber)) {
                int pos = result.arrDeviceData.indexOf(device);

                // Removing from three or more devices drops one row, at list index + 1 because the
                // title sits at row 1. With exactly 2 devices, removing index 1 drops rows 1–2,
                // both the title and the device, since one remaining device shows no title.
                if (result.arrDeviceData.size() > 2) {
                    notifyItemRemoved(pos + 1);
                } else {
                    notifyItemRangeRemoved(1, pos + 1);
                }
                // The iterator removes the entry from the list, and the loop stops at the first
                // serial-number match.
                iterator.remove();
                break;
            }
        }
    }

    private void sortByLoginTime(List<DeviceData> data) {
        Collections.sort(data, new Comparator<DeviceData>() {
            @Override
            public int compare(DeviceData o1, DeviceData o2) {
                long time1 = parseLoginTime(o1.loginTime);
                long time2 = parseLoginTime(o2.loginTime);

                // Arguments are reversed, so the sort is descending and the latest login comes
                // first.
                return Long.compare(time2, time1);
            }
        });
    }

    private long parseLoginTime(String timeStr) {
        // The pattern expects a literal "+08:00" suffix after the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss '+08:00'");
        long time = 0;
        try {
            time = sdf.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        if (position == 1) {
            return 1;
        }

        return 2;
    }

    private class DeviceItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView gameNameView;
        private TextView lastLoginView;
        private TextView usingView;
        private ImageView garbageView;
        private View dividerView;
        private TextView loginCountView;

        private ThrottledClickListener deleteClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The tag holds the DeviceData set in bind. The row is removed only later, when
                // DevicePageActivity.removeDevice gets the serial.
                DeviceData data = (DeviceData) view.getTag();
                serialNumber = data.serialNumber;
                LoginManager2.getInstance().reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_delete_device));
                LoginManager2.getInstance().showDeleteDeviceDialog(result.getAccountData(), serialNumber);
            }
        };

        public DeviceItemHolder(@NonNull View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            nameView = itemView.findViewById(R.id.tv_device_name);
            gameNameView = itemView.findViewById(R.id.tv_game_name);
            lastLoginView = itemView.findViewById(R.id.tv_last_login);
            usingView = itemView.findViewById(R.id.tv_using);
            garbageView = itemView.findViewById(R.id.iv_garbage);
            dividerView = itemView.findViewById(R.id.v_divider);
            loginCountView = itemView.findViewById(R.id.tv_login_count);

            garbageView.setOnClickListener(deleteClickListener);
        }

        public void bind(DeviceData data) {
            // The adapter's row 0 is the device currently in use: it shows the divider and "using"
            // label, hides the delete icon and gets the highlight colour.
            boolean isTop = getAdapterPosition() == 0;
            dividerView.setVisibility(isTop ? View.VISIBLE : View.INVISIBLE);
            garbageView.setVisibility(isTop ? View.GONE : View.VISIBLE);
            usingView.setVisibility(isTop ? View.VISIBLE : View.GONE);

            nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), getAdapterPosition() == 0 ? R.color.PageHighlightTitle : R.color.ContentTitle));

            nameView.setText(data.name);

            String gameName = ResourceUtils.getLocalizedString(R.string.LastLoginGame) + "  :  ";
            gameNameView.setText(buildLabel(gameName, data.gameName));

            lastLoginView.setText(ResourceUtils.formatDate(data.loginTime));

            String timesHint = ResourceUtils.getLocalizedString(R.string.deviceLoginTimes) + "\tX\t";
            loginCountView.setText(timesHint + data.loginCount);

            // The delete listener reads this DeviceData back from the tag.
            garbageView.setTag(data);
        }

        private SpannableStringBuilder buildLabel(String left, String right) {
            return ResourceUtils.buildColoredText(new String[]{left, right}, colors);
        }
    }

    /**
     * Title row; it only shows the inflated title layout, and onBindViewHolder skips it.
     */
    private class DeviceTitleHolder extends RecyclerView.ViewHolder {
        public DeviceTitleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
