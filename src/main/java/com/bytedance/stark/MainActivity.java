/*
 * Checks for a host app, logs build info, then opens the game in the host through a VIEW Intent
 * built from a scheme URL. onCreate reads the launch mode and initializes the SDKs. When only the
 * fallback platform resolves, it shows an install prompt; otherwise it starts an update check
 * thread and HostInitializer. chooseLaunchVersion leads to launchTargetGame, either directly or
 * through a version picker when a mock plugin package is installed, and checkForUpdate may show an
 * update dialog first. launchMode is shared across methods and decides the window style and when
 * the activity finishes, while the static methods ending in For forward to instance methods.
 */
package com.bytedance.stark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.Window;

import app.host.update.CancelExitListener;
import app.host.update.InstallConfirmCallback;
import app.host.update.ConfirmExitListener;
import app.host.update.RetryLaterCallback;
import app.host.update.DownloadFinishHandler;
import app.host.update.ExitClickListener;
import app.host.update.HostPickerDialog;
import app.host.update.UpdateCheckTask;
import qualevio.host.HostConfig;
import app.host.dialog.UpdateDialog;
import qualevio.app.launch.plugin.loader.HostInitializer;
import qualevio.app.launch.sdk.analytics.core.SdkInitializer;
import qualevio.host.platform.DouyinFallbackPlatform;
import qualevio.host.platform.DouyinPlatform;
import qualevio.host.platform.HostPlatform;
import qualevio.app.launch.sdk.log.LogSink;
import qualevio.app.launch.sdk.log.LogcatSink;
import qualevio.app.launch.sdk.log.StatsReporter;
import qualevio.app.launch.sdk.scheme.HostSchemeBuilder;
import qualevio.app.launch.sdk.scheme.PlainSchemeBuilder;
import qualevio.app.launch.sdk.scheme.SchemeBuilder;
import qualevio.app.launch.settings.LaunchSettings;
import qualevio.util.text.ApkNames;
import qualevio.util.AppUtil;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

import com.bytedance.stark.download.CheckUpdateService;
import com.bytedance.stark.ui.MyImageView;
import com.bytedance.starkminiapk.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class MainActivity extends Activity {
  /**
   * When equal to 1 after SDK setup, onCreate opens a fixed ad URI and finishes, skipping the rest
   * of the launch flow.
   */
  public int pendingRedirect;
  /**
   * Item labels for the version picker in chooseLaunchVersion; the selected position is delivered
   * to HostPickerDialog.
   */
  public String[] versionTypes = {"preview", "latest", "current"};
  /**
   * Replaced in onCreate by a list of six host display names.
   */
  public String[] hostNames = {""};
  public final String mockPluginPackage;
  /**
   * Starts at 1 and is overwritten from LaunchSettings in onCreate. Mode 1 shows the layout and
   * stays open after a launch, mode 3 survives onStop, and mode 2 leaves the explicit host
   * component off the launch Intent.
   */
  public int launchMode;

  public MainActivity() {
    this.mockPluginPackage = "com.starksdk.qualevio.mockplugin";
    this.launchMode = 1;
  }

  public static final String[] getVersionTypes(MainActivity activity) {
    return activity.versionTypes;
  }

  public static final String[] getHostNames(MainActivity activity) {
    return activity.hostNames;
  }

  public static final void chooseLaunchVersionFor(MainActivity activity) {
    activity.chooseLaunchVersion();
  }

  public static final void checkUpdateFor(MainActivity activity) {
    activity.checkForUpdate();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AppUtil.d("MainActivity#ABCD", "onActivityResult: Return Call Game");
    chooseLaunchVersion();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Every return from onCreate must end this section, which is why each early return calls
    // Trace.endSection first.
    Trace.beginSection("MainActivity.onCreate");
    AppUtil.d("MainActivity#ABCD", "onCreate");
    super.onCreate(savedInstanceState);
    // LaunchSettings has to be initialized already, as QualeVioApplication.attachBaseContext does.
    launchMode = LaunchSettings.getInstance().getLaunchMode();
    int count = 0;

    if (launchMode == 1) {
      // requestWindowFeature has to precede setContentView, since requesting a feature after
      // content is set throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_main);
      String hostId = HostConfig.resolveHostAppId();
      new DouyinPlatform();
      // The loading icon appears only for host id 1128 with a game tech type other than 100, and
      // only when a non-empty URL is configured.
      if (Intrinsics.areEqual(hostId, "1128") && !Intrinsics.areEqual("100", HostConfig.getGameTechType())) {
        MyImageView iconView = findViewById(R.id.iv_icon);
        String imageUrl = LaunchSettings.getInstance().getLoadingIconUrl();
        if (imageUrl.length() > 0) {
          iconView.setImageURI(imageUrl);
          iconView.setVisibility(View.VISIBLE);
        }
      }
    } else {
      // Other modes set OnePxActivityStyle and load no layout.
      this.setTheme(R.style.OnePxActivityStyle);
    }

    Trace.beginSection("MainActivity.initSDKs");
    SdkInitializer sdkIniter = SdkInitializer.getInstance();
    String versionName = HostConfig.getQualeVioVersionName();
    // Parameters and the enabled flag are set before init() is called.
    sdkIniter.params.configure(4243, versionName, "qualevio");
    sdkIniter.enabled = true;
    sdkIniter.init();
    HostInitializer.init(this);
    Trace.endSection();
    if (pendingRedirect == 1) {
      String gameAppId = this.getResources().getString(R.string.game_app_id);
      // The scheme is starkminiapk_ followed by the game_app_id resource; the query values are
      // fixed.
      Uri uri = Uri.parse("starkminiapk_" + gameAppId + "://ad?adAppId=5107741&adCodeId=945504205&file=check_ad_0.txt");
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
      this.finish();
      // Closes the onCreate section, as initSDKs was already ended above.
      Trace.endSection();
      return;
    }

    // each call appends the resource value, logs the finished line and starts the next one
    StringBuilder infoLine = ApkNames.startLabel("AppName: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.app_name, infoLine, "MainActivity#ABCD", "AppVersion: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.app_version, infoLine, "MainActivity#ABCD", "GameAppId: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.game_app_id, infoLine, "MainActivity#ABCD", "GameVerType: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.game_ver_type, infoLine, "MainActivity#ABCD", "GameTechType: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.game_tech_type, infoLine, "MainActivity#ABCD", "GameAppCloudId: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.game_app_cloud_id, infoLine, "MainActivity#ABCD", "GameChannel: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.game_channel, infoLine, "MainActivity#ABCD", "UnionId: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.union_id, infoLine, "MainActivity#ABCD", "UnionAdId: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.union_ad_id, infoLine, "MainActivity#ABCD", "Location: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.location, infoLine, "MainActivity#ABCD", "HostId: ");
    infoLine = ApkNames.appendResourceLine(this, R.string.host_id, infoLine, "MainActivity#ABCD", "BuildNumber: ");
    // The last label, BuildNumber, gets its value appended here and is logged directly.
    AppUtil.i("MainActivity#ABCD", infoLine.append(getString(R.string.build_number)).toString());

    AppUtil.i("MainActivity#ABCD", "IsDebug: false");
    AppUtil.i("MainActivity#ABCD", "IsEncrypt: " + getString(R.string.encrypt));

    CheckUpdateService.startCheck(this);

    hostNames = new String[]{"Douyin", "Douyinlite", "DouyinLive", "Toutiao", "Toutiaolite", "Tomato"};

    // The host counts as installed whenever the resolved platform is anything but the fallback
    // platform type.
    boolean hasHostApkInstalled = !(HostConfig.getPlatform() instanceof DouyinFallbackPlatform);
    if (!hasHostApkInstalled) {
      HostPlatform priorityHost = HostPlatform.forHostId(HostConfig.getHostId());
      String hostName = priorityHost.getAppName();
      String hostPackageName = priorityHost.getPackageName();
      String titleString = ApkNames.concat("需要安装：", hostName);
      ApplicationInfo applicationInfo = this.getApplicationInfo();
      int stringId = applicationInfo.labelRes;
      String appName;
      // labelRes is 0 when the label is a literal string, so nonLocalizedLabel is read instead of
      // a resource.
      if (stringId == 0) {
        appName = applicationInfo.nonLocalizedLabel.toString();
      } else {
        appName = getString(stringId);
      }

      if (Intrinsics.areEqual(appName, "")) {
        appName = "游戏提示";
      }

      // remove every "(AD)" from the app name
      List<String> delimiters = Arrays.asList(new String[]{"(AD)"});
      // Splits on (AD) ignoring case, with no limit, and joins the parts with no separator, so My
      // Game(ad) becomes My Game and (AD)X becomes X. count serves as the join counter, and the
      // empty-string appends add nothing.
      Sequence<String> ranges = StringsKt.splitToSequence(appName, delimiters.toArray(new String[0]), true, 0);
      StringBuilder joined = new StringBuilder();
      joined.append("");
      for (Iterator<String> iterator = ranges.iterator(); iterator.hasNext();) {
        Object part = iterator.next();
        if (++count > 1) {
          joined.append("");
        }
        if (part == null || part instanceof CharSequence) {
          joined.append((CharSequence) part);
          continue;
        }
        if (part instanceof Character) {
          joined.append(((Character) part).charValue());
          continue;
        }
        joined.append(String.valueOf(part));
      }
      joined.append("");
      appName = joined.toString();

      AppUtil.d("MainActivity#ABCD", "promptInstallHostApp AlertDialog");
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle(appName);
      alert.setMessage(titleString);
      alert.setIcon(getResources().getDrawable(R.mipmap.ic_launcher, this.getTheme()));
      // The dialog does not block, so onCreate continues below while it is showing.
      alert.setPositiveButton("前往安装", new ConfirmExitListener(this, hostName, hostPackageName));
      alert.setOnCancelListener(new CancelExitListener(this));
      alert.show();
    }

    if (!hasHostApkInstalled) {
      LogSink logSink = AppUtil.logSink;
      // Writes a warning only when a sink exists and the level allows WARN; the cast assumes the
      // sink is a LogcatSink.
      if (logSink != null && AppUtil.logLevel <= Log.WARN) {
        ((LogcatSink) logSink).warn("MainActivity#ABCD", "host app not installed.", null);
      }
      Trace.endSection();
      // Without a host, the update thread and HostInitializer.initWithHandler are skipped.
      return;
    }
    // The update check runs on its own thread rather than the main thread.
    new Thread(new UpdateCheckTask(this)).start();
    HostInitializer.initWithHandler(this, new DownloadFinishHandler(this));
    Trace.endSection();
  }

  @Override
  public void onDestroy() {
    AppUtil.d("MainActivity#ABCD", "onDestroy");
    super.onDestroy();
  }

  @Override
  public void onNewIntent(@Nullable Intent intent) {
    super.onNewIntent(intent);
    // A new Intent to a running instance re-runs the version choice and launch, just as
    // onActivityResult does.
    chooseLaunchVersion();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Only mode 3 keeps the activity once it is no longer visible; other modes finish it.
    if(launchMode != 3) {
      this.finish();
    }
  }

  public static final void goToMarketFor(MainActivity activity, Context context, String hostName, String packageName) {
    activity.goToMarket(context, hostName, packageName);
  }

  public final void checkForUpdate() {
    Calendar calendar = Calendar.getInstance();
    int date = calendar.get(Calendar.DAY_OF_MONTH);
    // Only the day of the month is compared. With a stored 14 and today the 14th, the dialog is
    // skipped and the launch goes ahead; -1 means no day has been stored.
    int lastCheckDay = AppUtil.prefs.getInt("qualevio_last_day", -1);
    if(date != lastCheckDay) {
      Ref.ObjectRef<String> info = new Ref.ObjectRef<>();
      info.element = AppUtil.prefs.getString("qualevio_update_info", null);
      // Missing update info also skips the dialog.
      if (info.element == null) {
        chooseLaunchVersion();
      } else {
        UpdateDialog.Builder updateBuilder = new UpdateDialog.Builder(
                MainActivity.this);
        updateBuilder.title = "更新提示";
        updateBuilder.message = "新版本已经正准备好，是否立即使用?";
        updateBuilder.cancelable = true;
        updateBuilder.negativeText = "取消";
        updateBuilder.positiveText = "确定";
        // Both callbacks receive today's day, and the confirm callback also gets the info
        // reference.
        updateBuilder.deferCallback = new RetryLaterCallback(MainActivity.this, date);
        updateBuilder.confirmCallback = new InstallConfirmCallback(MainActivity.this, date, info);
        updateBuilder.build().show();
      }
    } else {
      chooseLaunchVersion();
    }
  }

  public static final void launchTargetGameFor(MainActivity activity, String gameAppId, String gameVersionType) {
    activity.launchTargetGame(gameAppId, gameVersionType);
  }

  public final void chooseLaunchVersion() {
    Ref.ObjectRef<HostPlatform> host = new Ref.ObjectRef<>();
    host.element = HostConfig.getPlatform();
    PackageInfo fakePackageInfo = null;

    try {
      // The package is looked up only to learn whether it is installed; NameNotFoundException
      // leaves the value null.
      fakePackageInfo = this.getPackageManager().getPackageInfo(this.mockPluginPackage, 0);
    } catch (PackageManager.NameNotFoundException e) {
      // mock plugin is not installed
    }

    if (fakePackageInfo == null) {
      String scheme = host.element.getShortcutScheme();
      // With no mock plugin, the host's shortcut scheme is used with an empty version type, which
      // launchTargetGame replaces with the game_ver_type resource.
      this.launchTargetGame(scheme, "");
    } else {
      AlertDialog confirmDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle("选择拉起的版本").setItems(this.versionTypes, new HostPickerDialog(this, host)).create();

      // Touching outside does not dismiss, so a version must be picked or the dialog cancelled
      // another way.
      confirmDialog.setCanceledOnTouchOutside(false);
      confirmDialog.show();
    }

  }

  public final void launchTargetGame(String schemaPlaceHolder, String schemaVerType) {
    String gameVerTypeNew = schemaVerType;
    Trace.beginSection("MainActivity.launchTargetGameWithGameVersion");
    boolean useDefaultVerType;
    // A null, empty or all-whitespace version type falls back to game_ver_type. For three spaces
    // the loop finds no visible character and blank stays true, while for latest it stops at l.
    if (schemaVerType == null || schemaVerType.length() == 0) {
      useDefaultVerType = true;
    } else {
      // blank when every character is whitespace
      boolean blank = true;
      Iterable<Integer> indices = new IntRange(0, schemaVerType.length() - 1);
      // IntRange is not a Collection, so the loop is entered whenever the string is non-empty.
      if (!(indices instanceof Collection) || !((Collection<?>) indices).isEmpty()) {
        Iterator<Integer> iterator = indices.iterator();
        while (iterator.hasNext()) {
          char ch = schemaVerType.charAt(((IntIterator) iterator).nextInt());
          if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
            blank = false;
            break;
          }
        }
      }
      useDefaultVerType = blank;
    }
    if (useDefaultVerType) {
      gameVerTypeNew = HostConfig.context.getString(R.string.game_ver_type);
    }

    HostPlatform host = HostConfig.getPlatform();
    boolean isH5Game = Intrinsics.areEqual(HostConfig.getGameTechType(), "100");
    String hostPublicId = host.getHostAppId();
    String gameAppId = HostConfig.getGameAppId();
    String appName = HostConfig.context.getString(R.string.app_name);
    // orientation must be an integer string, or parseInt throws NumberFormatException.
    int orientation = Integer.parseInt(HostConfig.context.getString(R.string.orientation));
    String iconUrl = HostConfig.context.getString(R.string.icon_url);
    String location = HostConfig.readLocationCache();
    String gameTechType = HostConfig.getGameTechType();
    String gameAppCloudId = HostConfig.context.getString(R.string.game_app_cloud_id);
    String gameChannel = HostConfig.getGameChannel();
    long currentTimeMillis = System.currentTimeMillis();
    String qualevioVersion = HostConfig.getQualeVioVersionName();
    SchemeBuilder schemeBuilder;
    // Game tech type 100 selects PlainSchemeBuilder with name, orientation and icon. Any other
    // value uses HostSchemeBuilder with version type, location, cloud id, channel and timestamp.
    if (!isH5Game) {
      schemeBuilder = new HostSchemeBuilder(this, schemaPlaceHolder, gameVerTypeNew, AppUtil.getHostName(hostPublicId), gameAppId,
              gameTechType, "qualevio", location, gameAppCloudId, gameChannel, currentTimeMillis, qualevioVersion);
    } else {
      schemeBuilder = new PlainSchemeBuilder(this, schemaPlaceHolder, AppUtil.getHostName(hostPublicId), gameAppId, appName, orientation, iconUrl, "qualevio");
    }

    Uri uri = Uri.parse(schemeBuilder.getUrl());
    AppUtil.d("MainActivity#ABCD",
            ApkNames.startLabel("schema:").append(schemeBuilder.getUrl()).toString());
    AppUtil.d("MainActivity#ABCD", "schema url:" + uri);
    Application application = this.getApplication();
    // The cast requires QualeVioApplication to be the application class. The start time is reported
    // once and then cleared to 0, so later launches in the same process skip the report.
    if (application != null) {
      QualeVioApplication app = (QualeVioApplication)application;
      if (app.getStartTime() > 0L) {
        StatsReporter.reportResult(HostConfig.getQualeVioVersionName(), HostConfig.getGameAppId(), HostConfig.resolveHostAppId(),
                AppUtil.getHostName(HostConfig.resolveHostAppId()), "qualevio", HostConfig.readLocationCache(),
                HostConfig.getGameTechType(), "success", app.getStartTime());
      }

      app.setStartTime(0L);
    }

    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The explicit host component is set only for HostSchemeBuilder URLs outside mode 2.
    if (launchMode != 2 && schemeBuilder instanceof HostSchemeBuilder) {
      intent.setClassName(host.getPackageName(), host.getShortcutActivity());
    }

    // If nothing resolves, or for these two host ids,
    // a plain VIEW intent without a class name is started instead.
    if (this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null && !Intrinsics.areEqual(host.getHostAppId(), "1967") && !Intrinsics.areEqual(host.getHostAppId(), "35")) {
      // resolveActivity with MATCH_DEFAULT_ONLY checks the prepared Intent, including any explicit
      // component, before it is started.
      AppUtil.d("MainActivity#ABCD", " go 1");
      Trace.beginSection("MainActivity.startShortcutActivity1");
      this.startActivity(intent);
      Trace.endSection();
    } else {
      AppUtil.d("MainActivity#ABCD", " go 2");
      // A fresh Intent carries only the URI and NEW_TASK, so the system resolves the handler from
      // the scheme.
      Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
      intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Trace.beginSection("MainActivity.startShortcutActivity2");
      this.startActivity(intent2);
      Trace.endSection();
    }
    // Mode 1 stays open after launching; its onStop then finishes it.
    if (launchMode != 1) {
      this.finish();
    }
    Trace.endSection();
  }

  public final void goToMarket(Context context, String hostName, String packageName) {
    AppUtil.d("MainActivity#ABCD", "goToMarket");
    Uri uri = Uri.parse("market://details?id=" + packageName);
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

    try {
      context.startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {
      // When no store app handles the URI, a dialog names the host to install by hand; its OK
      // button uses ExitClickListener.
      String titleString = ApkNames.concat("系统错误，\n请自行安装：", hostName);
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle("糟糕");
      alert.setMessage(titleString);
      alert.setPositiveButton("确定", new ExitClickListener(this));
      alert.setOnCancelListener(new CancelExitListener(this));
      alert.show();
    }

  }
}
