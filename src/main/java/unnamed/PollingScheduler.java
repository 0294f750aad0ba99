/*
 * Polls a status value once a second and forwards it to a single listener. A self-reposting
 * Runnable on the Handler triggers each tick, and the lookup runs on a single background thread.
 * The parsed number is posted back to the Handler, where it goes to onProgress or onEvent
 * depending on its range. The same background thread also sends commands, so polls and commands
 * run one at a time in submission order.
 */
package unnamed;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PollingScheduler {

    private static PollingScheduler instance;

    private String TAG = PollingScheduler.class.getSimpleName();

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance, and listener callbacks run there.
     */
    private Handler handler = new Handler();

    /** 创建一个线程池 */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private StatusListener listener;

    /**
     * Reposting itself keeps the loop running until stopPolling. Each startPolling call starts
     * another chain, and removeCallbacks clears every pending post of this Runnable.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // 计划任务
            queryAndDispatch();
            // 一秒后继续执行
            handler.postDelayed(this, 1000);
        }
    };

    public static PollingScheduler getInstance() {
        if (instance == null) {
            synchronized (PollingScheduler.class) {
                if (instance == null) {
                    instance = new PollingScheduler();
                }
            }
        }
        return instance;
    }

    public interface StatusListener {
        void onProgress(int percent);
        void onEvent(int event);
    }

    private void queryAndDispatch() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 1-100范围代表当前执行进度, 9949-9952为状态事件
                String scheduleResult = NvtKitFacade.getValueFor("9948");
                Log.e(TAG, "scheduleResult:" + scheduleResult);
                if (TextUtils.isEmpty(scheduleResult)){
                    return;
                }
                // Non-numeric text makes parseInt throw inside the background task, so nothing is
                // dispatched for that tick.
                final int result = Integer.parseInt(scheduleResult);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 45 goes to onProgress(45) and 9950 goes to onEvent(9950),
                        // while 0 or 500 is dropped.
                        if (0 < result && result <= 100) {
                            // 不大于100则是当前进度
                            if (listener != null) {
                                listener.onProgress(result);
                            }
                        } else if (9948 < result && result < 9953) {
                            if (listener != null) {
                                listener.onEvent(result);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 每一秒通过此方法获取最新的状态
     */
    public void startPolling() {
        handler.post(pollTask);
    }

    public void stopPolling() {
        handler.removeCallbacks(pollTask);
    }

    /**
     * 获取最新的状态后通过接口监听到结果
     *
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * 在给定地址后拼接 cmd=9949&par=1 并发送请求
     */
    public void sendCommand(final String command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(command)) {
                    Log.e(TAG, "CMD:" + command);
                    NvtKitFacade.readUrl(command + "?custom=1&cmd=9949&par=1");
                }
            }
        });
    }

}
