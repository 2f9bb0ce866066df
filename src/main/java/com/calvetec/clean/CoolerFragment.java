/*
 * Shows a cooling screen that animates a level gauge while a worker thread looks for busy apps.
 * The worker either runs `top` once in a shell and matches its PIDs to running processes and
 * installed packages, or falls back to a short list of launchable packages. It then posts a
 * message to MessageHandler on the main thread: what 1 for the fallback list, what 2 for the top
 * results. The handler stores the detected mode in preferences, then either crossfades the app
 * list in or replaces this fragment with CardFragment. Tapping the cool button starts the
 * adapter's item animations and cleans the listed apps. When the adapter reports those animations
 * done, a spinner turns once and its end swaps in CardFragment.
 */
package com.calvetec.clean;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calvetec.adapter.AnimatedListAdapter;
import com.calvetec.battery.R;
import com.calvetec.model.AppInfo2;
import com.calvetec.data.LevelDrawable;
import com.calvetec.data.PreferenceHelper;
import com.calvetec.util.AppScanner;
import com.calvetec.util.ProcessHelper;
import com.calvetec.util.SpaceItemDecoration;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's animation listener, so onAnimationsDone runs after onClick has called
 * startAnimations.
 */
public final class CoolerFragment extends Fragment implements View.OnClickListener, AnimatedListAdapter.OnAnimationsDoneListener {
    /**
     * 消息处理器
     */
    private MessageHandler handler;
    /**
     * 标题更新接口，AppCompatActivity要实现此接口接收更新标题的事件
     */
    HomeFragment.TitleListener callback;
    /**
     * 旋转动画视图
     */
    private View spinner;
    /**
     * 等级动画图片
     */
    private ImageView gaugeView;
    /**
     * 应用列表区域
     */
    private LinearLayout listPanel;
    /**
     * 扫描时显示的区域
     */
    private FrameLayout cardContainer;
    /**
     * app列表
     */
    private RecyclerView appList;
    /**
     * app列表适配器
     */
    private AnimatedListAdapter appAdapter;
    /**
     * 正在运行的进程
     */
    private ArrayList<ActivityManager.RunningAppProcessInfo> runningProcesses;
    /**
     * 冷却按钮
     */
    private ImageView coolButton;
    /**
     * CPU 占用最高的应用
     */
    private List<AppInfo2> topApps;
    /**
     * 旋转动画所在的覆盖层
     */
    private FrameLayout overlay;
    /**
     * 温度
     */
    private TextView temperatureText;
    /**
     * Holds the shell started for the current top pass; the worker's finally block destroys it and
     * sets it back to null after each pass.
     */
    private Process shellProcess;
    /**
     * 备用应用列表（没有CPU数据）
     */
    private List<AppInfo2> launchApps = new ArrayList<>();
    /**
     * top 命令的输出行
     */
    private ArrayList<String> topLines = new ArrayList<>();
    /**
     * 当前Activity
     */
    AppCompatActivity activity;
    /**
     * 安装的app id和数据
     */
    private Map<String, ApplicationInfo> installedApps;
    /**
     * 查看top进程命令
     */
    private String topCommand = "top -n 1 -m 60";
    /**
     * When true, levelTicker raises the gauge level; when false, it lowers it.
     */
    private boolean rising; //波动标志
    private int coolMode = 0; //0为未确定，1为使用top扫描，2为使用备用列表
    /**
     * Kept within the ClipDrawable level range of 0 to 10000, stepped by 100 per tick.
     */
    private int level = 0; //图片等级
    /**
     * Counts how many times the level has reached 10000; levelTicker stops once this is 2.
     */
    private int cycles = 0; //周期
    /**
     * Indexes the entries of topApps by package name, so a package seen again on a later line
     * updates its existing entry instead of adding a second one.
     */
    private HashMap<String, AppInfo2> appsByPackage = new HashMap<>();
    private ObjectAnimator rotationAnimator;

    /**
     * Fragments are recreated through this public no-argument constructor, so only field setup
     * belongs here.
     */
    public CoolerFragment() {
        this.topApps = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The callback is set only when the host activity implements TitleListener; otherwise it
        // stays null and every title update below is skipped.
        activity = (AppCompatActivity) getActivity();
        if (activity instanceof HomeFragment.TitleListener) {
            callback = (HomeFragment.TitleListener) activity;
        }

        View rootView = inflater.inflate(R.layout.m, container, false);
        // 初始化界面
        cardContainer = (FrameLayout) rootView.findViewById(R.id.au);
        gaugeView = (ImageView) rootView.findViewById(R.id.G);
        levelDrawable = new LevelDrawable(ContextCompat.getDrawable(activity, R.drawable.h));
        if (Build.VERSION.SDK_INT <= 15) {
            gaugeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        gaugeView.setImageDrawable(levelDrawable);
        // Starts the gauge animation half a second after layout; from then on, levelTicker reposts
        // itself until it stops.
        gaugeView.postDelayed(levelTicker, 500);
        listPanel = (LinearLayout) rootView.findViewById(R.id.f);
        temperatureText = (TextView) rootView.findViewById(R.id.M);
        appList = (RecyclerView) rootView.findViewById(R.id.as);
        appList.setLayoutManager(new LinearLayoutManager(activity));
        appList.addItemDecoration(new SpaceItemDecoration(0x1AFFFFFF));
        appList.setNestedScrollingEnabled(true);
        appAdapter = new AnimatedListAdapter(activity, AppScanner.getAdapterSetting(activity));
        appAdapter.setListener(this);
        appList.setAdapter(appAdapter);
        coolButton = (ImageView) rootView.findViewById(R.id.K);
        coolButton.setOnClickListener(this);
        overlay = (FrameLayout) rootView.findViewById(R.id.L);
        spinner = rootView.findViewById(R.id.I);
        // The stored mode picks which scan runs; the handler must exist before either scan starts,
        // because both worker threads post to it. Creating it here, on the main thread, ties its
        // messages to the main looper.
        coolMode = PreferenceHelper.getInt(activity, "cool_mode", 0);
        handler = new MessageHandler();


        // 初始化扫描数据
        if (coolMode == 0) {
            scanInstalledApps(); // 通过top扫描
        } else if (coolMode == 1) {
            scanInstalledApps(); // 通过top扫描
        } else {
            loadLaunchApps(); // 加载备用列表（没有CPU检测）
        }


        return rootView;
    }

    @Override
    public void onResume() {
        // A reading of 0 counts as no data. Above 50 uses one label and 50 or below the other, so
        // 51 shows the first label and 50 the second. Without data, the stored battery temperature
        // (default 20) is shown with the second label.
        int temp = AppScanner.getTemperature();
        if (temp != 0) {
            if (temp > 50) {
                temperatureText.setText(temp + "℃ " + getResources().getString(R.string.A));
            } else {
                temperatureText.setText(temp + "℃ " + getResources().getString(R.string.B));
            }
        } else { //无温度数据
            int battery_temperature = PreferenceHelper.getInt(activity, "battery_temperature", 20);
            temperatureText.setText(battery_temperature + "℃ " + getResources().getString(R.string.B));
        }
        super.onResume();
    }

    /**
     * 在后台线程加载备用应用列表
     */
    private void loadLaunchApps() {
        // Runs on a worker thread, because loading labels and icons through PackageManager can be
        // slow. It appends to launchApps, which the handler reads only after the delayed message
        // arrives.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                List<String> list = AppScanner.getLaunchPackages(activity);
                PackageManager manager = activity.getPackageManager();
                for (int i = 0; i < list.size(); i++) {
                    // Only indices 0 to 3 are loaded, so at most four apps are added; a package
                    // that is no longer installed is skipped with its stack trace printed.
                    if (i <= 3) {
                        try {
                            ApplicationInfo app = manager.getApplicationInfo(list.get(i), 0);
                            AppInfo2 application = new AppInfo2();
                            application.label = String.valueOf(app.loadLabel(manager));
                            application.icon = app.loadIcon(manager);
                            application.packageName = app.packageName;
                            launchApps.add(application);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Posts what 1 after 3300 ms, which keeps the scanning view on screen for a while
                // even when the list loads quickly.
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessageDelayed(message, 3300);
            }
        };
        new Thread(run).start();
    }

    @Override
    public void onAnimationsDone() {
        // Spins the overlay's spinner once, from 0 to 360 degrees over 2000 ms, easing in and out.
        rotationAnimator = ObjectAnimator.ofFloat(spinner, ViewAnimator.ROTATION, 0f, 360);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The isAdded check skips the transaction if the fragment was detached during the
                // spin. commitAllowingStateLoss lets the replace go through even after the
                // activity has saved its state.
                if (isAdded()) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.a, R.anim.b);
                    fragmentTransaction.replace(R.id.X, new CardFragment(), "card_fragment").addToBackStack(null).commitAllowingStateLoss();
                    if (callback != null) {
                        callback.setTitle(activity.getResources().getString(R.string.t)); //改变标题
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The overlay is made visible at alpha 0, ready for AppScanner.crossFade with listPanel
        // and the rotation animator.
        overlay.setAlpha(0);
        overlay.setVisibility(View.VISIBLE);
        AppScanner.crossFade(overlay, listPanel, rotationAnimator);
    }

    /**
     * 启动后台扫描
     */
    private void scanInstalledApps() {
        // Builds the package-to-ApplicationInfo map on the calling thread before the worker
        // starts. This app's own package is removed, so it can never be matched to a top line.
        PackageManager manager = activity.getPackageManager();
        List<ApplicationInfo> applications = manager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        installedApps = new HashMap<>();
        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo application : applications) {
            installedApps.put(application.packageName, application);
            packageNames.add(application.packageName);
        }
        packageNames.remove(activity.getPackageName());
        installedApps.remove(activity.getPackageName());

        @SuppressWarnings("unchecked")
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Clears the list from any earlier scan before replacing it with the current
                // running processes.
                if (runningProcesses != null) {
                    runningProcesses.clear();
                }
                runningProcesses = (ArrayList<ActivityManager.RunningAppProcessInfo>) ProcessHelper.getRunningProcesses(activity);

                // The body always runs once, and repeats only while retryCount, a field counted
                // across passes, stays under 3 and pendingScans is above zero.
                do {
                    topLines.clear();
                    DataOutputStream os = null;
                    BufferedReader outputReader = null;
                    BufferedReader errorReader = null;
                    StringBuilder output = null;
                    StringBuilder error = null;

                    try {
                        // Writes the top command and then exit to an sh process, waits for it to
                        // finish, then reads each stdout line into topLines and stderr into error.
                        shellProcess = Runtime.getRuntime().exec("sh");
                        os = new DataOutputStream(shellProcess.getOutputStream());
                        os.write(topCommand.getBytes());
                        os.writeBytes("\n");
                        os.flush();
                        os.writeBytes("exit\n");
                        os.flush();
                        shellProcess.waitFor();

                        output = new StringBuilder();
                        error = new StringBuilder();

                        outputReader = new BufferedReader(new InputStreamReader(
                                shellProcess.getInputStream()));
                        errorReader = new BufferedReader(new InputStreamReader(
                                shellProcess.getErrorStream()));
                        String read;

                        while ((read = outputReader.readLine()) != null) {
                            output.append(read);
                            topLines.add(read);
                        }
                        while ((read = errorReader.readLine()) != null) {
                            error.append(read);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (os != null) {
                                os.close();
                            }
                            if (outputReader != null) {
                                outputReader.close();
                            }
                            if (errorReader != null) {
                                errorReader.close();
                            }
                            if (shellProcess != null) {
                                shellProcess.destroy();
                                shellProcess = null;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // 命令未能启动时不继续
                    if (output == null) {
                        return;
                    }

                    // 抓取,解析数据
                    int upTo = 1;
                    int index = 0;
                    int size = topLines.size();
                    pscan: while (index < size) {
                        String line = topLines.get(index);
                        // Lines over 30 characters are read by fixed columns: characters 0 to 5
                        // hold the PID and 11 to 12 the CPU text, both trimmed. For example, a
                        // line starting with "  1234" yields PID 1234.
                        if (line.length() > 30) {
                            String pid = line.substring(0, 6);
                            String cpu = line.substring(11, 13);
                            pid = pid.trim();
                            cpu = cpu.trim();
                            // Non-numeric PID columns, such as header lines, are skipped. Without
                            // a process list, parsing stops for this pass.
                            if (pid.matches("\\d+")) {
                                int appId = Integer.parseInt(pid);
                                if (runningProcesses == null) {
                                    break pscan;
                                }
                                // Finds the running process with this PID and checks each of its
                                // packages. Packages that are not installed or whose process name
                                // is "system" are ignored. The break stops at the first matching
                                // process.
                                for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                                    if (process.pid == appId) {
                                        for (String pkg : process.pkgList) {
                                            ApplicationInfo application = installedApps.get(pkg);
                                            if (application != null && !application.processName.equals("system")) {
                                                // When the same package appears again in a later
                                                // line or pass, its usage and text are raised when
                                                // the new percent is higher than the stored usage.
                                                // Values that do not parse are ignored.
                                                if (appsByPackage.containsKey(application.packageName)) {
                                                    AppInfo2 currentApp = appsByPackage.get(application.packageName);
                                                    try {
                                                        // Drops the last character of the CPU text before
                                                        // parsing, so "7%" gives 7, which is then shown as
                                                        // "7.0%".
                                                        int percent = Integer.parseInt((String)cpu.subSequence(0, cpu.length() - 1));
                                                        if (percent > currentApp.usage) {
                                                            currentApp.usage = percent;
                                                            currentApp.percentText = String.format("%.1f", (float) percent) + '%';
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                } else {
                                                    // The AppInfo2 constructor receives the raw CPU text
                                                    // for this app.
                                                    AppInfo2 currentApp = new AppInfo2(activity, application, cpu);
                                                    if (upTo != 0) {
                                                        if (currentApp.usage == 0) {
                                                            try {
                                                                // For the first new app only: when its usage came
                                                                // out as 0 and the text parses to 0, it is shown as
                                                                // 0.1% with usage 0.1, so it never appears at zero.
                                                                int percent = Integer.parseInt(cpu.substring(0, cpu.length() - 1).trim());
                                                                if (percent == 0) {
                                                                    currentApp.percentText = 0.1 + "%";
                                                                    currentApp.usage = 0.1f;
                                                                }
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        upTo = 0;
                                                    }
                                                    // Additions are allowed while the size is 0 through
                                                    // 5, so at most six apps are kept. Packages beyond
                                                    // that are not put in appsByPackage either, so each
                                                    // later line for them builds an AppInfo2 that is
                                                    // then dropped.
                                                    if (topApps.size() <= 5) {
                                                        topApps.add(currentApp);
                                                        appsByPackage.put(application.packageName, currentApp);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        index++;
                    }

                    retryCount++;
                } while (retryCount < 3 && pendingScans > 0);

                // On the first run (mode 0), an empty result switches to the fallback list. That
                // starts another worker and posts what 1 instead of what 2. In mode 1, an empty
                // result still posts what 2, and the handler then opens the card.
                if (coolMode == 0 && topApps.size() <= 0) {
                    loadLaunchApps();
                    return;
                }

                // Unlike the fallback path, the top result is posted with no delay.
                Message messagehandler = handler.obtainMessage();
                messagehandler.what = 2;
                handler.sendMessage(messagehandler);
            }
        };
        new Thread(run).start();
    }

    @Override
    public void onClick(View v) { //开启冷却
        // Cleans topApps when the scan found any, otherwise the fallback list. The time is
        // recorded under the same key the handler passes to AppScanner.hasTimeElapsed.
        appAdapter.startAnimations();
        AppScanner.cleanApps(activity, topApps.isEmpty() ? launchApps : topApps);
        AppScanner.recordTime(activity, "battery_cool_time");
    }

    /**
     * Drives the gauge image: its level, 0 to 10000, controls how much of the wrapped drawable is
     * shown.
     */
    private ClipDrawable levelDrawable;
    private int retryCount;
    private int pendingScans;
    /**
     * Moves the level by 100 per run and reposts through gaugeView.post, giving one step per pass
     * of the message loop. From 0 it climbs to 10000 (cycles becomes 1), falls to 0, then climbs
     * again. At 10000 cycles becomes 2, the level drops once more to 9900, and the next run sees
     * cycles equal to 2 and stops posting.
     */
    Runnable levelTicker = new Runnable() {
        @Override
        public void run() {
            if (cycles != 2) {
                if (level <= 0)
                    rising = true;
                if (level >= 10000) {
                    cycles++;
                    rising = false;
                }
                if (rising) {
                    level += 100;
                    levelDrawable.setLevel(level);
                    gaugeView.post(levelTicker);
                } else {
                    level -= 100;
                    levelDrawable.setLevel(level);
                    gaugeView.post(levelTicker);
                }
            }
        }
    };

    /**
     * Runs on the main thread and rereads the stored mode for each message. A mode of 0 is saved
     * as 2 after a fallback result or as 1 after a top result, so later visits skip detection.
     */
    final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int mode = PreferenceHelper.getInt(activity, "cool_mode", 0);
            switch (msg.what) {
                case 1: {
                    if (mode == 0) {
                        PreferenceHelper.putInt(activity, "cool_mode", 2);
                    }
                    // The list is crossfaded in over the scanning container only when apps were
                    // found and AppScanner.hasTimeElapsed passes for the last cool time.
                    // Otherwise, a CardFragment with the "cooler" argument replaces this fragment.
                    if (launchApps.size() > 0 && AppScanner.hasTimeElapsed(activity, "battery_cool_time", 1)) {
                        listPanel.setAlpha(0);
                        listPanel.setVisibility(View.VISIBLE);
                        AppScanner.crossFade(listPanel, cardContainer, null);
                        System.out.println(launchApps.size());
                        appAdapter.setItems(launchApps);
                        appAdapter.notifyDataSetChanged();
                    } else {
                        CardFragment f = new CardFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("cooler", "Cooler");
                        f.setArguments(bundle);
                        if (CoolerFragment.this.isAdded()) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.a, R.anim.b);
                            ft.replace(R.id.X, f, "card_fragment").addToBackStack(null).commitAllowingStateLoss();
                            if (callback != null) {
                                callback.setTitle(activity.getResources().getString(R.string.t)); //改变标题
                            }
                        }
                    }
                }
                break;
                case 2: {
                    if (mode == 0) {
                        PreferenceHelper.putInt(activity, "cool_mode", 1);
                    }
                    if (topApps.size() > 0 && AppScanner.hasTimeElapsed(activity, "battery_cool_time", 1)) {
                        // Sorts by usage, highest first: the comparator returns 1 when the second
                        // app uses more. For example, usages 3, 12 and 0.1 become 12, 3 and 0.1.
                        Collections.sort(topApps, new Comparator() {
                            @Override
                            public int compare(Object obj1, Object obj2) {
                                AppInfo2 app1 = (AppInfo2) obj1;
                                AppInfo2 app2 = (AppInfo2) obj2;
                                float usage2 = app2.usage;
                                float usage1 = app1.usage;
                                return usage2 > usage1 ? 1 : usage2 == usage1 ? 0 : -1;
                            }
                        });
                        listPanel.setAlpha(0);
                        listPanel.setVisibility(View.VISIBLE);
                        AppScanner.crossFade(listPanel, cardContainer, null);
                        appAdapter.setItems(topApps);
                        appAdapter.notifyDataSetChanged();
                        // This break skips the card transaction below, which runs only when no
                        // apps were found or the time check fails.
                        break;
                    }
                    CardFragment fragment = new CardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("cooler", "Cooler");
                    fragment.setArguments(bundle);
                    if (CoolerFragment.this.isAdded()) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.a, R.anim.b);
                        ft.replace(R.id.X, fragment, "card_fragment").addToBackStack(null).commitAllowingStateLoss();
                        if (callback != null) {
                            callback.setTitle(activity.getResources().getString(R.string.t)); //改变标题
                        }
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    }
}
