package com.garrarex.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garrarex.android.AppManager;
import com.garrarex.android.Config;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.MNotificationManager;
import com.garrarex.android.common.MessageHelper;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.PushMsgObject;
import com.garrarex.android.entity.PushObject;
import com.garrarex.android.entity.Target;
import com.garrarex.android.module.FeatureModule;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.service.CallActivity;
import com.garrarex.android.ui.activity.ArticleWebBrowserActivity;
import com.garrarex.android.ui.activity.FeatureActivity;
import com.garrarex.android.ui.activity.WebBrowserWithCacheActivity;
import com.garrarex.android.ui.activity.follow.FollowActivity;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.message.MessageActivity;
import com.garrarex.android.ui.activity.message.NoticeActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.activity.purchases.CouponActivity;
import com.garrarex.android.ui.activity.setting.SettingActivity;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 * 
 */
public class NotificationDispatcher {
    public static final String TAG = NotificationDispatcher.class.getName();


    public static void handleOpen(Bundle bundle, Context context) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);// 获取JSON信息
        Intent push = new Intent();
        push.putExtra("from", "push");
        push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (StringUtils.isNotEmpty(extra)) {
            PushObject mPushObject = GsonUtils.fromJson(extra, PushObject.class);
            if (mPushObject != null) {
                mPushObject.setExtrasJson(extra);
                String type = mPushObject.getType();
                Log.d(TAG, "handleOpen: " + type + " "+ extra);
                if (StringUtils.equals(type, "new_message")) {
                    PushMsgObject mPushMsgObject = GsonUtils.fromJson(extra, PushMsgObject.class);
                    Log.d(TAG, mPushMsgObject.toString());
                    push = MessageActivity.getEntranceIntent2(context, GsonUtils.toJson(mPushMsgObject.getUser()));
                    push.putExtra("from", "push");
                    MessageActivity.startActivity(push, mPushMsgObject.getUser());
                } else if (StringUtils.equals(type, "email_confirmed")) {
                    if (AppManager.getInstance().getActivity(SettingActivity.class) == null) {
                        push.setClass(context, SettingActivity.class);
                        context.startActivity(push);
                    }
                } else if (StringUtils.equals(type, "performance_cancelled")) {
                    Performance performance = new Performance();
                    performance.setId(mPushObject.getString("performance_id"));
                    push.setClass(context, PerformDetailActivity.class);
                    push.putExtra("performance", performance);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "performance_kickoff")) {
                    Performance performance = new Performance();
                    performance.setId(mPushObject.getString("performance_id"));
                    push.setClass(context, PerformDetailActivity.class);
                    push.putExtra("performance", performance);
                    context.startActivity(push);
                    Log.d(TAG, "抢票提前通知");
                } else if (StringUtils.equals(type, "new_performance")) {
                    String perId = mPushObject.getString("performance_id");
                    Intent finalIntent = push;
                    PerformanceModule.getPerformanceDetail(perId, new ApiHttpListener() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            Performance performance = response.convert(Performance.class);
                            if (performance != null) {
                                String circleStartTime = performance.getCircleBeginAt();
                                String circleEndTime = performance.getCircleEndAt();
                                finalIntent.putExtra("performance", performance);
                                if(StringUtils.isEarlier(circleStartTime)){
                                    finalIntent.setClass(context, PerformDetailActivity.class);
                                } else {
                                    finalIntent.setClass(context, PerformDetailActivity.class);
                                }
                                context.startActivity(finalIntent);
                            }
                        }

                        @Override
                        public void onFailure(HttpError error) {
                            error.makeToast(context);
                        }
                    });
                } else if (StringUtils.equals(type, "friendship_request")) {
                    push.setClass(context, NoticeActivity.class);
                    push.putExtra("position", 1);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "like")) {
                    push.setClass(context, NoticeActivity.class);
                    push.putExtra("position", 2);
                    context.startActivity(push);

                } else if (StringUtils.equals(type, "following_musicians")) {
                    push.setClass(context, FollowActivity.class);
                    push.putExtra("tab", 1);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "following_scenes")) {
                    push.setClass(context, FollowActivity.class);
                    push.putExtra("tab", 2);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "following_organizers")) {
                    push.setClass(context, FollowActivity.class);
                    push.putExtra("tab", 3);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "coupon_to_be_expired")) {
                    push.setClass(context, CouponActivity.class);
                    push.putExtra("from", NotificationDispatcher.class);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "coupon_recieved")) {
                    push.setClass(context, CouponActivity.class);
                    push.putExtra("from", NotificationDispatcher.class);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "news")) {
                    push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    push.setClass(context, ArticleWebBrowserActivity.class);
                    push.putExtra("articleid", mPushObject.getId());
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "performance")) {
                    push.setClass(context, PerformDetailActivity.class);
                    push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Performance performance = new Performance();
                    performance.setId(mPushObject.getId());
                    push.putExtra("performance", performance);
                    context.startActivity(push);
                } else if (StringUtils.equals(type, "musician") || StringUtils.equals(type, "organizer")
                		|| StringUtils.equals(type, "scene")) {
                	push.setClass(context, FollowTargetActivity.class);
                	push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	Target target = new Target();
                	target.setId(mPushObject.getId());
                	target.set_type(mPushObject.getType());
                	push.putExtra("param_obj", target);
                	push.setType(type);
                	context.startActivity(push);
                } else if (StringUtils.equals(type, "feature")) {
                    FeatureModule.getFeature(mPushObject.uniqueSign, new ApiHttpListener() {

						@Override
						public void onSuccess(ApiResponse response) {
							Feature feature = response.convert(Feature.class);
							if(StringUtils.equals(feature.getKind(), "performance_list")){
								Intent featrueIntent = new Intent(context,FeatureActivity.class);
								featrueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								featrueIntent.putExtra("feature", feature);
								context.startActivity(featrueIntent);
							}else if(StringUtils.equals(feature.getKind(), "website")){
								Intent featrueIntent = new Intent(context,WebBrowserWithCacheActivity.class);
								featrueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								featrueIntent.putExtra("url", feature.getWebsite());
								context.startActivity(featrueIntent);
							}
						}

						@Override
						public void onFailure(HttpError error) {
							error.makeToast(context);
						}
					});

                } else if (StringUtils.equals(type, "webpage")) {
                    Log.e("webpage", mPushObject.uniqueSign);
                } else if (StringUtils.equals(type, "custom")) {
                	try {
                		JSONObject object = new JSONObject(extra);
                		JSONObject customObject = object.getJSONObject("object");
                		String linkType = customObject.getString("type");
                		String linkValue = customObject.getString("value");
                		
                		String title = null;
                		try{
                			title = customObject.getString("title");
                		}catch(JSONException e){
                			
                		}
                		
                		CallActivity.call(context, linkType, linkValue, true, title, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
        }
    }

    public static void handleReceive(Bundle bundle, Context context) {

        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);// 获取JSON信息
        int notifitionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        if (StringUtils.isNotEmpty(extra)) {
            Log.e("jpush", extra);
            PushObject mPushObject = GsonUtils.fromJson(extra, PushObject.class);
            if (mPushObject != null) {
                mPushObject.setExtrasJson(extra);
                String type = mPushObject.getType();
                if (StringUtils.equals(type, "new_message")) {
                    // 记录个人消息推送数量
                    PushMsgObject mPushMsgObject = GsonUtils.fromJson(extra, PushMsgObject.class);
                    MessageHelper.appendMsgCount("" + mPushMsgObject.getUser().getId());
                    MNotificationManager.addNotification("" + mPushMsgObject.getUser().getId(), notifitionId);
                } else if (StringUtils.equals(type, "email_confirmed")) {

                } else if (StringUtils.equals(type, "performance_cancelled")) {

                } else if (StringUtils.equals(type, "performance_kickoff")) {
            
                } else if (StringUtils.equals(type, "new_performance")) {
                	String performance_for = mPushObject.getPerformance_for();
                	if(StringUtils.equals(performance_for, "following_musician")){
                		MNotificationManager.addNotification("config_push_new_musician", notifitionId);
                		String musicianId = mPushObject.getString("musician_id");
                		String key = "config_push_new_musician" + musicianId ;
                		Config.getUserConfig().edit().putInt(key , Config.getUserConfig().getInt(key, 0) + 1)
                		.putBoolean("config_push_new_musician", true).commit();
                		
                	}else if(StringUtils.equals(performance_for, "following_scene")){
                		MNotificationManager.addNotification("config_push_new_scene", notifitionId);
                		String sceneId = mPushObject.getString("scene_id");
                		String key = "config_push_new_scene" + sceneId ;
                		Config.getUserConfig().edit().putInt(key , Config.getUserConfig().getInt(key, 0) + 1)
                		.putBoolean("config_push_new_scene", true).commit();
                		
                	}else if(StringUtils.equals(performance_for, "following_organizer")){
                		MNotificationManager.addNotification("config_push_new_organizer", notifitionId);
                		String organizerId = mPushObject.getString("organizer_id");
                		String key = "config_push_new_organizer" + organizerId ;
                		Config.getUserConfig().edit().putInt(key , Config.getUserConfig().getInt(key, 0) + 1)
                		.putBoolean("config_push_new_organizer", true).commit();
                	}
                } else if (StringUtils.equals(type, "friendship_request")) {
                    // 记录个人消息推送数量
                    MessageHelper.appendCountByKey("friendship_request_count");
                    MNotificationManager.addNotification("friendship_request", notifitionId);
                } else if (StringUtils.equals(type, "like")) {
                    MessageHelper.appendCountByKey("like_count");
                    MNotificationManager.addNotification("like", notifitionId);

                } else if (StringUtils.equals(type, "following_musicians")) {
                	MNotificationManager.addNotification("config_push_new_musician", notifitionId);
                	// 累积新演出数量
                	String targetIds = mPushObject.getString("target_ids");
                	String key = "config_push_new_musician" + targetIds ;
            		Config.getUserConfig().edit().putInt(key , Config.getUserConfig().getInt(key, 0) + 1).putBoolean("config_push_new_musician", true).
            		putString("config_push_new_musician_target", targetIds)
            		.commit();
                } else if (StringUtils.equals(type, "following_organizers")) {
                	MNotificationManager.addNotification("config_push_new_organizer", notifitionId);
                	String targetIds = mPushObject.getString("target_ids");
                	String key = "config_push_new_organizer" + targetIds ;
            		Config.getUserConfig().edit().putInt(key , Config.getUserConfig().getInt(key, 0) + 1).putBoolean("config_push_new_organizer", true).
            		putString("config_push_new_organizer_target", targetIds)
            		.commit();
                } else if (StringUtils.equals(type, "following_scenes")) {
                	MNotificationManager.addNotification("config_push_new_scene", notifitionId);
                	String targetIds = mPushObject.getString("target_ids");
                	String key = "config_push_new_scene" + targetIds;
            		Config.getUserConfig().edit().putInt(key , Config.getUserConfig().getInt(key, 0) + 1).putBoolean("config_push_new_scene", true).
            		putString("config_push_new_scene_target", targetIds).commit();
                } else if (StringUtils.equals(type, "coupon_to_be_expired")) {
                    AnalyticsHelper.onEvent("notice_coupon_expire");
                    Config.getUserConfig().edit().putBoolean("config_push_coupon_notify", true).commit();
                } else if (StringUtils.equals(type, "coupon_recieved")) {
                    AnalyticsHelper.onEvent("notice_coupon_get");
                    Config.getUserConfig().edit().putBoolean("config_push_coupon_notify", true).commit();
                }
                
                Intent intent = new Intent();
                intent.setAction("com.garrarex.android.JPUSH_RECEIVED");
                intent.setPackage(context.getPackageName());
                intent.putExtra("type", type);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
                
            }
        }
    }
}
