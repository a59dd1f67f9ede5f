/*
 * Binds a list of appointments to rows of a ListView, showing patient avatar, name, time, type,
 * therapy mode and symptoms, and reuses row views through a tagged ViewHolder. Tapping the avatar,
 * name, time or symptoms opens the appointment's detail page in CommonWebViewActivity. When the
 * mode is "APP", the whole row becomes a call button once five minutes or less remain. That button
 * opens a CallTypeDialog, and its voice or video choice builds a Message with the patient's call
 * details and sends it to the AgoraManager handler. The constructor keeps the caller's list
 * reference, so the caller owns the list and must call notifyDataSetChanged after changing it.
 */
package com.zenvetia.doctor.ui.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.bean.HomePageInfoBean;
import com.zenvetia.doctor.permission.PermissionUtils;
import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;
import com.zenvetia.doctor.ui.widget.CallTypeDialog;
import com.zenvetia.doctor.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AppointmentAdapter extends BaseAdapter {
    /**
     * Backing list, read on every getCount and getView call and again inside click listeners at
     * click time.
     */
    private ArrayList<HomePageInfoBean.HomePageInfo.AppointmentsBean> appointments;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;

    public AppointmentAdapter(Context context, ArrayList<HomePageInfoBean.HomePageInfo.AppointmentsBean> appointments) {
        this.context = context;
        this.appointments = appointments;
        this.inflater = LayoutInflater.from(this.context);
        // Avatars show the default chat avatar while loading, for an empty URI and on failure.
        // They are cached in memory and on disk, and decode as RGB_565 (two bytes per pixel, no
        // alpha) to cut bitmap memory.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_default_avatar_chat) // resource or drawable
                .showImageForEmptyUri(R.mipmap.icon_default_avatar_chat) // resource or drawable
                .showImageOnFail(R.mipmap.icon_default_avatar_chat) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    @Override
    public int getCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return appointments.size();
    }

    @Override
    public Object getItem(int position) {
        return appointments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an appointment when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated, its views are
        // looked up once and kept in the tag; otherwise the tagged holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params of the row's root element are
            // not applied from XML.
            convertView = inflater.inflate(R.layout.item_booking_patient, null);
            holder.avatar = (CircleImageView) convertView
                    .findViewById(R.id.avatar);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.type = (TextView) convertView
                    .findViewById(R.id.tv_type);
            holder.way = (TextView) convertView
                    .findViewById(R.id.tv_way);
            holder.time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.remark = (TextView) convertView
                    .findViewById(R.id.tv_remark);
            holder.call = (TextView) convertView
                    .findViewById(R.id.tv_call);
            convertView.setTag(holder);
            convertView.setBackgroundResource(R.drawable.selector_common);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HomePageInfoBean.HomePageInfo.AppointmentsBean appointment = appointments.get(position);

        AppContext.imageLoader.displayImage(appointment.getPatientHeadImage(), holder.avatar, this.imageOptions);

        holder.name.setText(appointment.getPatientName());
        holder.time.setText(appointment.getTreatTime());

        // One listener is shared by the four detail views; it reads the appointment by position at
        // click time, so it opens whatever sits at that position when tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", ApiConfig.baseUrl + "#/d-info-appointment/" + appointments.get(position).getOrderId());
                intent.setClass(context, CommonWebViewActivity.class);
                context.startActivity(intent);
            }
        };
        // A symptom text that DateUtils.isBlank treats as blank is replaced by a not-yet-filled
        // placeholder after the same label.
        if (!DateUtils.isBlank(appointment.getPatientInformationContent())) {
            holder.remark.setText("症状: " + appointment.getPatientInformationContent());
        } else {
            holder.remark.setText("症状: " + "暂未填写");
        }

        holder.type.setText(appointment.getAppointmentType());

        holder.avatar.setOnClickListener(listener);
        holder.name.setOnClickListener(listener);
        holder.time.setOnClickListener(listener);
        holder.remark.setOnClickListener(listener);

        String way = appointment.getTherapyMode();
        holder.way.setText(way);
        // Visibility and the row click listener are set on every bind, in both branches, because a
        // recycled row would otherwise keep the button or listener of an earlier appointment.
        holder.call.setVisibility("APP".equals(way) ? View.VISIBLE : View.GONE);
        if ("APP".equals(way)) {
            // The call opens five minutes (300 seconds) before the appointment. With 301 seconds
            // left the row shows the not-started text and has no row click; with 300 or fewer,
            // including negative values, the row can start a call.
            if (appointment.getRemainTimeInSeconds() > 5 * 60) {
                holder.call.setText("尚未开始");
                convertView.setOnClickListener(null);
            } else {
                holder.call.setText("发起会话");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built on each tap and replaces the one held in
                        // callDialog.
                        callDialog = new CallTypeDialog(context);
                        callDialog.setVoiceCallListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startVoiceCall(appointments.get(position));
                            }
                        });
                        callDialog.setVideoCallListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startVideoCall(appointments.get(position));
                            }
                        });
                        // The dialog is shown only when both microphone and camera are already
                        // granted; otherwise permissions are requested with request code 1 and
                        // this tap shows no dialog.
                        String[] permissions = {
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                        };
                        if (PermissionUtils.hasPermissions(context, permissions)) {
                            callDialog.show();
                        } else {
                            PermissionUtils.requestPermissionsWithRationale(context, "需要摄像头和麦克风权限", 1, permissions);
                        }
                    }
                });
            }
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }


    /**
     * Sends message code 1000 with the call extras to the AgoraManager handler; startVideoCall
     * differs only in using code 1005.
     */
    private void startVoiceCall(HomePageInfoBean.HomePageInfo.AppointmentsBean appointment) {
        Message message = new Message();
        message.what = 1000;
        fillCallExtras(message, appointment);
        AgoraManager.getInstance().getHandler().sendMessage(message);
    }

    /**
     * Fills the message's data Bundle with the target's phone as channel, plus name, head image,
     * patient id, order id and an end-time string. The end time joins the first and last
     * space-separated tokens of the treat time, so tokens "A", "B", "C" give "A C". A value with
     * no space repeats its single token, as "A A". A null treat time throws NullPointerException
     * at split.
     */
    private void fillCallExtras(Message message, HomePageInfoBean.HomePageInfo.AppointmentsBean appointment) {
        String[] timeStrings = appointment.getTreatTime().split(" ");
        String endTime = timeStrings[0]+" "+timeStrings[timeStrings.length-1];
        message.getData().putString("targetChannel", appointment.getPhone());
        message.getData().putString("targetName", appointment.getPatientName());
        message.getData().putString("targetHeadImage", appointment.getPatientHeadImage());
        message.getData().putInt("targetId", appointment.getPatientId());
        message.getData().putInt("targetOrderId", appointment.getOrderId());
        message.getData().putString("targetEndTime", endTime);
    }

    /**
     * Holds the last dialog opened from any row and is shared by all rows of this adapter.
     */
    private CallTypeDialog callDialog;

    private void startVideoCall(HomePageInfoBean.HomePageInfo.AppointmentsBean appointment) {
        Message message = new Message();
        message.what = 1005;
        fillCallExtras(message, appointment);
        AgoraManager.getInstance().getHandler().sendMessage(message);
    }

    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        private CircleImageView avatar;
        private TextView name;
        private TextView type;
        private TextView way;
        private TextView time;
        private TextView remark;
        private TextView call;
    }

}
