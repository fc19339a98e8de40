/*
 * Static helpers that each wrap one Android platform call: building notification channels and
 * setting their descriptions, badge and vibration, making a one-shot vibration waveform,
 * registering a receiver, starting a foreground service, setting a configuration's color mode and
 * clipping a canvas. Each method only forwards its arguments to one call or builds one channel,
 * and none keeps any state, so they can be called in any order.
 */
package app.listeners;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.VibrationEffect;

import com.teldalia.tools.MainActivity;

public abstract class NotificationHelper
{
  /**
   * A repeat index of -1 makes the waveform play once; timings alternate off and on durations in
   * milliseconds, starting with an off period.
   */
  public static VibrationEffect createWaveformEffect( long timings[] )
  {
    return VibrationEffect.createWaveform( timings, -1 );
  }

  /**
   * Low importance, so notifications posted on this channel make no sound and do not pop up.
   */
  public static NotificationChannel createServiceChannel()
  {
    return new NotificationChannel(
                                    "mihome_fcm_keeper",
                                    "MiHome Tools Service",
                                    android.app.NotificationManager.IMPORTANCE_LOW );
  }

  public static void setServiceChannelDescription(
                                                   NotificationChannel channel )
  {
    // The description is shown to the user in the system's channel settings; it says the channel
    // keeps the background FCM connection service running.
    channel.setDescription( "Kênh duy trì dịch vụ giữ kết nối FCM nền" );
  }

  public static void noop()
  {
  }

  public static void registerReceiverCompat(
                                             Context context,
                                             BroadcastReceiver receiver,
                                             IntentFilter filter )
  {
    // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps away from this receiver; the flag
    // constant exists from API 33.
    context.registerReceiver(
                              receiver,
                              filter,
                              Context.RECEIVER_NOT_EXPORTED );
  }

  public static void setColorMode(
                                   Configuration config,
                                   int mode )
  {
    // Replaces the whole colorMode field, so any wide-gamut or HDR bits that are not set in mode
    // are cleared.
    config.colorMode = mode;
  }

  public static void startForegroundServiceFromActivity(
                                                         MainActivity activity,
                                                         Intent intent )
  {
    // The started service must call startForeground within a few seconds, or the system stops it
    // and reports a failure.
    activity.startForegroundService( intent );
  }

  public static void setUpdateChannelDescription(
                                                  NotificationChannel channel )
  {
    channel.setDescription( "Thông báo khi có phiên bản ứng dụng mới" );
  }

  public static void setTestChannelDescription(
                                                NotificationChannel channel )
  {
    channel.setDescription(
                            "Kênh dùng để thử nghiệm rung và chuông thông báo" );
  }

  public static void enableChannelVibration(
                                             NotificationChannel channel )
  {
    channel.enableVibration( true );
  }

  public static void hideBadge(
                                NotificationChannel channel )
  {
    channel.setShowBadge( false );
  }

  public static void startForegroundServiceCompat(
                                                   Context context,
                                                   Intent intent )
  {
    // Same startForeground rule as for the activity variant, but this one can be called from any
    // Context.
    context.startForegroundService( intent );
  }

  public static NotificationChannel createUpdateChannel()
  {
    // High importance lets update notices appear as heads-up alerts with sound.
    return new NotificationChannel(
                                    "mihome_app_updates",
                                    "Cập nhật MiHome Tools",
                                    android.app.NotificationManager.IMPORTANCE_HIGH );
  }

  public static NotificationChannel createTestChannel()
  {
    return new NotificationChannel(
                                    "mihome_test_notification",
                                    "Thông báo kiểm tra",
                                    android.app.NotificationManager.IMPORTANCE_HIGH );
  }

  public static void clipOutRect(
                                  Canvas canvas,
                                  RectF rect )
  {
    // Later drawing skips the area inside rect until the canvas is restored; Canvas.clipOutRect
    // needs API 26.
    canvas.clipOutRect( rect );
  }

}
